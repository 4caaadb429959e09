package com.sytevan.sdk.gateway_lib.qtUtils;

public class QtStringUtils
{
    public static Boolean isNotNullOrEmpty(String value)
    {
        Boolean valid = false;
        // Null and whitespace-only strings both count as empty. The result is never null.
        if(null != value && value.trim().length() > 0)
            valid = true;

        return valid;
    }
}

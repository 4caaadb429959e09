/*
 * Treats null and strings that trim() empties alike: "  " gives false, " a " gives true.
 */
package com.sytevan.sdk.gateway_lib.qtUtils;

public class QtStringUtils
{
    public static Boolean isNotNullOrEmpty(String value)
    {
        return null != value && value.trim().length() > 0;
    }
}

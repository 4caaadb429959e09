/*
 * Enumerates service outcomes, each pairing a label with a number; the numbers run 1 to 3 and 5 to
 * 14, skipping 4. toString yields the number as text, such as "9" for GATEWAY_TERMINATION, whose
 * label from getService is CANCEL_TRANSACTION rather than its constant name.
 */
package com.sytevan.sdk.gateway_lib.qtUtils;

public enum QtServiceType
{
    ESIGN_OK("ESIGN_OK", 1),ESIGN_ERR("ESIGN_ERR", 2),DENY_CONSENT("DENY_CONSENT", 3),
    ESIGN_XML_REQ("ESIGN_XML_REQ", 5),ESIGN_DOWNLOAD_PDF("ESIGN_DOWNLOAD_PDF", 6), OTP_ERR("OTP_ERR", 7),
    GATEWAY_ERR("GATEWAY_ERR", 8),GATEWAY_TERMINATION("CANCEL_TRANSACTION",9),CREDIT_SCORE_OK("CREDIT_SCORE_OK", 10),CREDIT_SCORE_ERR("CREDIT_SCORE_ERR", 11),
    OFFLINE_AADHAAR_OK("OFFLINE_AADHAAR_OK", 12),OFFLINE_AADHAAR_ERR("OFFLINE_AADHAAR_ERR", 13),FACE_MATCH("FACE_MATCH",14);

    public String stringValue;
    public int intValue;
    private QtServiceType(String toString, int value)
    {
        stringValue = toString;
        intValue = value;
    }

    public String getService()
    {
        return stringValue;
    }

    public int getServiceValue()
    {
        return intValue;
    }

    @Override
    public String toString()
    {
        return String.valueOf(intValue);
    }
}

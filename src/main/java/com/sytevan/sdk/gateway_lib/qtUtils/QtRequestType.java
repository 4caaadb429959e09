/*
 * Enumerates request kinds, each pairing a label with a number from 1 to 13. toString returns the
 * number as text, so CREDIT_SCORE prints "2". getRequest gives the label instead, which for the
 * three Digilocker entries carries a QT_ prefix unlike their constant names.
 */
package com.sytevan.sdk.gateway_lib.qtUtils;

public enum QtRequestType
{

    ESIGN("ESIGN",1),CREDIT_SCORE("CREDIT_SCORE",2), REQ_ESIGN("REQ_ESIGN",3), MANAGE_ESIGN("MANAGE_ESIGN",4),
    REQ_CREDIT_SCORE("REQ_CREDIT_SCORE",5),MANAGE_CREDIT_SCORE("MANAGE_CREDIT_SCORE",6),
    OFFLINE_AADHAAR("OFFLINE_AADHAAR",7),REQ_OFFLINE_KYC("REQ_OFFLINE_KYC",8),HANDLE_OFFLINE_KYC("HANDLE_OFFLINE_KYC",9),
    DIGILOCKER("QT_DIGILOCKER",10),REQ_DIGILOCKER("QT_REQ_DIGILOCKER",11),HANDLE_DIGILOCKER("QT_HANDLE_DIGILOCKER",12),SDK_ERROR("SDK_ERROR",13);

    public String stringValue;
    public int intValue;
    private QtRequestType(String toString, int value)
    {
        stringValue = toString;
        intValue = value;
    }

    public String getRequest()
    {
        return stringValue;
    }

    public int getRequestValue()
    {
        return intValue;
    }

    @Override
    public String toString()
    {
        return String.valueOf(intValue);
    }
}

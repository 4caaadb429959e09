/*
 * Holds nine customer-related strings, from qtGatewayId to qtAddressLine, each behind a getter and
 * setter pair. Setters store the value unchanged and getters return it unchanged, so null, empty
 * or badly formed input passes straight through. There is no ordering between calls, and fields
 * can be set in any order or left unset.
 */
package com.sytevan.sdk.gateway_lib.qtData;

public class QtDataHandler
{

    /**
     * Every field starts as null, so a getter called before its setter returns null.
     */
    private String qtGatewayId;
    private String qtEmail;
    private String qtPhone;
    private String qtName;
    private String qtDob;
    private String qtCustomerPan;
    private String qtPostalCode;
    private String qtState;
    private String qtAddressLine;

    public String getQtPhone()
    {
        return qtPhone;
    }

    public void setQtPhone(String qtPhone)
    {
        this.qtPhone = qtPhone;
    }

    public String getQtAddressLine()
    {
        return qtAddressLine;
    }

    public void setQtAddressLine(String qtAddressLine) {
        this.qtAddressLine = qtAddressLine;
    }

    public String getQtName()
    {
        return qtName;
    }

    public void setQtName(String qtName)
    {
        this.qtName = qtName;
    }

    public String getQtDob()
    {
     return  qtDob;
    }

    public void setQtDob(String qtDob)
    {
        this.qtDob = qtDob;
    }

    public String getQtPostalCode()
    {
        return qtPostalCode;
    }

    public void setQtPostalCode(String qtPostalCode)
    {
        this.qtPostalCode = qtPostalCode;
    }

    public String getQtState()
    {
        return qtState;
    }

    public void setQtState(String qtState)
    {
        this.qtState = qtState;
    }

    public String getQtCustomerPan()
    {
        return qtCustomerPan;
    }

    public void setQtCustomerPan(String qtCustomerPan)
    {
        this.qtCustomerPan = qtCustomerPan;
    }

    public String getQtGatewayId()
    {
        return qtGatewayId;
    }

    /**
     * The parameter name differs from the field, but the value is stored in qtGatewayId and read
     * back by getQtGatewayId.
     */
    public void setQtGatewayId(String qtGatewayHitId)
    {
        this.qtGatewayId = qtGatewayHitId;
    }

    public String getQtEmail()
    {
        return qtEmail;
    }

    public void setQtEmail(String qtEmail) {
        this.qtEmail = qtEmail;
    }

}

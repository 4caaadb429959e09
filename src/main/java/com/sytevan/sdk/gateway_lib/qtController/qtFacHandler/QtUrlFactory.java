/*
 * Chooses a QtCreateUrl implementation from the request type given at construction. Each
 * generateUrl call compares the type, ignoring case, against five QtRequestType values in order
 * and builds a new instance for the first match.
 */
package com.sytevan.sdk.gateway_lib.qtController.qtFacHandler;

import com.sytevan.sdk.gateway_lib.qtController.qtUrlHanlder.QtCreateUrl;
import com.sytevan.sdk.gateway_lib.qtController.qtUrlHanlder.QtNsdlResUrl;
import com.sytevan.sdk.gateway_lib.qtController.qtUrlHanlder.QtOfflineKycUrl;
import com.sytevan.sdk.gateway_lib.qtController.qtUrlHanlder.QtReqCSUrl;
import com.sytevan.sdk.gateway_lib.qtController.qtUrlHanlder.QtReqDigilockerUrl;
import com.sytevan.sdk.gateway_lib.qtController.qtUrlHanlder.QtReqEsignUrl;
import com.sytevan.sdk.gateway_lib.qtUtils.QtRequestType;

public class QtUrlFactory extends QtFactory {
    /**
     * Set once by the package-private constructor. It must not be null, because generateUrl calls
     * equalsIgnoreCase on it.
     */
    private String RequestType;
    QtUrlFactory(String RequestType){
        this.RequestType = RequestType;
    }

    @Override
    public QtCreateUrl generateUrl(){
        // Stays null when no branch matches, so callers receive null for an unknown request type
        // and must check for it.
        QtCreateUrl url = null;
        if(RequestType.equalsIgnoreCase(QtRequestType.REQ_ESIGN.getRequest()))
            url= new QtReqEsignUrl();
        else if(RequestType.equalsIgnoreCase(QtRequestType.REQ_CREDIT_SCORE.getRequest()))
            url = new QtReqCSUrl();
        else if(RequestType.equalsIgnoreCase(QtRequestType.REQ_OFFLINE_KYC.getRequest()))
            url = new QtOfflineKycUrl();
        else if(RequestType.equalsIgnoreCase(QtRequestType.MANAGE_ESIGN.getRequest()))
            url = new QtNsdlResUrl();
        else if(RequestType.equalsIgnoreCase(QtRequestType.REQ_DIGILOCKER.getRequest()))
            url = new QtReqDigilockerUrl();

        return url;
    }
}

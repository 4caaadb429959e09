package com.sytevan.sdk.gateway_lib.qtController.qtFacHandler;

import com.sytevan.sdk.gateway_lib.qtController.qtUrlHanlder.QtCreateUrl;

/**
 * A factory for the URL builder of one request type.
 */
public abstract class QtFactory {
    public abstract QtCreateUrl generateUrl();
}

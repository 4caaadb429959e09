package com.sytevan.sdk.gateway_lib.qtController.qtFacHandler;

/**
 * Keeps the csrf token that the page sends with its eSign request.
 */
public interface CsrfHandler {
    void getTokenValue(String csrfTokenValue);
}

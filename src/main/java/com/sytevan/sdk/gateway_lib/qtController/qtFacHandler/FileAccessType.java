package com.sytevan.sdk.gateway_lib.qtController.qtFacHandler;

/**
 * Told by the page which source ("camera" or another) its next file chooser should use.
 */
public interface FileAccessType {
    void handleFileAccess(String accessType);
}

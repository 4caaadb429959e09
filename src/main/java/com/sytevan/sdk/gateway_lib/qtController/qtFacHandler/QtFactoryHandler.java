/*
 * Wraps a request type string in a new QtUrlFactory, returned as its base type QtFactory.
 */
package com.sytevan.sdk.gateway_lib.qtController.qtFacHandler;

public class QtFactoryHandler {

    public static QtFactory reqFactory(String RequestType){
        return new QtUrlFactory(RequestType);
    }
}

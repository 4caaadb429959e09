package com.sytevan.sdk.gateway_lib.qtController.qtUrlHanlder;

import android.app.Activity;

import com.sytevan.sdk.gateway_lib.qtData.QtDataHandler;

/**
 * Builds one gateway URL from the string resources of the activity and the customer data.
 */
public interface QtCreateUrl {
    String create(Activity activity, QtDataHandler qtDataHandler);
}

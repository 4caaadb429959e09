/*
 * Builds the offline Aadhaar gateway address for the current gateway id. It reads the environment,
 * theme colours and feature switches from string and colour resources, then picks the host. It
 * then adds the platform and both colours, plus phone and email validation flags when they are
 * switched on, as query parameters. A JavaScript-callable method here only logs what it receives.
 */
package com.sytevan.sdk.gateway_lib.qtController.qtUrlHanlder;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.sytevan.sdk.gateway_lib.R;
import com.sytevan.sdk.gateway_lib.qtData.QtDataHandler;

public class QtOfflineKycUrl implements QtCreateUrl {

    private static final String OK_TAG = "QT_OFFLINE_KYC";

    @Override
    public String create(Activity activity, QtDataHandler qtDataHandler) {

        final String qtEnv = activity.getString(R.string.qt_env);
        String colorCode;
        // drop the alpha byte from the ARGB hex
        colorCode = Integer.toHexString(activity.getResources().getColor(R.color.qt_color_bg));
        // For an opaque colour 0xFF336699, toHexString gives "ff336699" and the substring yields
        // "336699", the six-digit RGB sent as color_bg.
        final String colorCodeBg = colorCode.substring(2);

        colorCode = Integer.toHexString(activity.getResources().getColor(R.color.qt_color_ft));
        final String colorCodeFt = colorCode.substring(2);
        // Only the local environment switches protocol to http. If qt_env matches none of the four
        // names, baseUrl stays null.
        String baseUrl = null;
        String protocol = "https";

        if(qtEnv.equalsIgnoreCase(activity.getString(R.string.qt_prod))){

            baseUrl = activity.getString(R.string.qt_prod_url);

        }else if(qtEnv.equalsIgnoreCase(activity.getString(R.string.qt_preprod))){

            baseUrl = activity.getString(R.string.qt_preprod_url);

        }else if(qtEnv.equalsIgnoreCase(activity.getString(R.string.qt_test))){

            baseUrl = activity.getString(R.string.qt_test_url);

        } else if(qtEnv.equalsIgnoreCase(activity.getString(R.string.qt_local))){

            baseUrl = activity.getString(R.string.qt_local_url);
            protocol = "http";

        }

        final Uri.Builder builder = new Uri.Builder();
        builder.scheme(protocol)
                .encodedAuthority(baseUrl)
                .appendPath("gateway")
                .appendPath("offline-aadhaar")
                .appendPath(qtDataHandler.getQtGatewayId())
                .appendQueryParameter("platform", activity.getString(R.string.qt_platform))
                .appendQueryParameter("color_bg", colorCodeBg)
                .appendQueryParameter("color_ft", colorCodeFt);

        // The gate and the value come from different resources: qt_validate_phone decides whether
        // validate_phone is added, while qt_phone_auth_access supplies its value.
        if(activity.getString(R.string.qt_validate_phone).equalsIgnoreCase("y")){
            builder.appendQueryParameter("validate_phone", activity.getString(R.string.qt_phone_auth_access));
        }

        // Likewise qt_validate_email gates the parameter and qt_email_access supplies its value.
        // The check ignores case, so "Y" also counts.
        if(activity.getString(R.string.qt_validate_email).equalsIgnoreCase("y")){
            builder.appendQueryParameter("validate_email", activity.getString(R.string.qt_email_access));
        }

        return builder.build().toString();
    }

    /**
     * Callable from page JavaScript once an instance is registered on a WebView. Such calls arrive
     * on a background thread rather than the UI thread, and this method only logs the data under
     * QtSDKTag.
     */
    @JavascriptInterface
    public void handleFileExplorerOptions(final String data) {
        Log.d("QtSDKTag", "fe data " + data);
    }

}

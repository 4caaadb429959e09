/*
 * Builds the DigiLocker gateway address, gateway/digilocker/<gateway id>, with the platform and
 * two theme colours as query parameters. The host is chosen from the configured environment. Apart
 * from the gateway id, no data from QtDataHandler is sent.
 */
package com.sytevan.sdk.gateway_lib.qtController.qtUrlHanlder;

import android.app.Activity;
import android.net.Uri;

import com.sytevan.sdk.gateway_lib.R;
import com.sytevan.sdk.gateway_lib.qtData.QtDataHandler;

public class QtReqDigilockerUrl implements QtCreateUrl {

    @Override
    public String create(Activity activity, QtDataHandler qtDataHandler) {
        final String qtEnv = activity.getString(R.string.qt_env);
        String colorCode;
        // drop the alpha byte from the ARGB hex
        colorCode = Integer.toHexString(activity.getResources().getColor(R.color.qt_color_bg));
        // For example, an opaque white background 0xFFFFFFFF gives "ffffffff", trimmed to "ffffff"
        // for color_bg.
        final String colorCodeBg = colorCode.substring(2);

        colorCode = Integer.toHexString(activity.getResources().getColor(R.color.qt_color_ft));
        final String colorCodeFt = colorCode.substring(2);
        String baseUrl = null;
        String protocol = "https";

        // The first matching environment wins. Local alone uses http, and an unmatched qt_env
        // leaves baseUrl null.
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

        // appendPath escapes the gateway id, so it forms a single path segment between digilocker
        // and the query string.
        final Uri.Builder builder = new Uri.Builder();
        builder.scheme(protocol)
                .encodedAuthority(baseUrl)
                .appendPath("gateway")
                .appendPath("digilocker")
                .appendPath(qtDataHandler.getQtGatewayId())
                .appendQueryParameter("platform", activity.getString(R.string.qt_platform))
                .appendQueryParameter("color_bg", colorCodeBg)
                .appendQueryParameter("color_ft", colorCodeFt);

        return builder.build().toString();
    }

}

/*
 * Builds the NSDL result address for the gateway id held by QtDataHandler. The configured
 * environment string picks one of four hosts. The fixed path gateway/esign/<gateway
 * id>/nsdl/result is then appended, with no query string.
 */
package com.sytevan.sdk.gateway_lib.qtController.qtUrlHanlder;

import android.app.Activity;
import android.net.Uri;

import com.sytevan.sdk.gateway_lib.R;
import com.sytevan.sdk.gateway_lib.qtData.QtDataHandler;

public class QtNsdlResUrl implements QtCreateUrl {

    @Override
    public String create(Activity activity, QtDataHandler qtDataHandler) {

        // baseUrl stays null when qt_env matches none of the four names. The first
        // case-insensitive match wins, and only the local host uses plain http.
        String baseUrl = null;
        String protocol = "https";
        String qtEnv = activity.getString(R.string.qt_env);

        if(qtEnv.equalsIgnoreCase(activity.getString(R.string.qt_prod))){

            baseUrl = activity.getString(R.string.qt_prod_url);
            protocol = "https";

        }else if(qtEnv.equalsIgnoreCase(activity.getString(R.string.qt_preprod))){

            baseUrl = activity.getString(R.string.qt_preprod_url);
            protocol = "https";

        }else if(qtEnv.equalsIgnoreCase(activity.getString(R.string.qt_test))){

            baseUrl = activity.getString(R.string.qt_test_url);
            protocol = "https";

        } else if(qtEnv.equalsIgnoreCase(activity.getString(R.string.qt_local))){

            baseUrl = activity.getString(R.string.qt_local_url);
            protocol = "http";

        }

        // encodedAuthority takes baseUrl as already encoded, so it should be host or host:port
        // with no scheme. appendPath escapes each segment, so the gateway id always stays one
        // segment.
        final Uri.Builder builder = new Uri.Builder();
        builder.scheme(protocol)
                .encodedAuthority(baseUrl)
                .appendPath("gateway")
                .appendPath("esign")
                .appendPath(qtDataHandler.getQtGatewayId())
                .appendPath("nsdl")
                .appendPath("result");

        return builder.build().toString();
    }

}

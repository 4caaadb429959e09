/*
 * Builds the eSign gateway address, gateway/auth/esign/<gateway id>. After choosing the host from
 * the configured environment, it always sends the platform, the OTP, fingerprint and iris mode
 * values, and both theme colours from resources. It then adds phone_auth and draggable_sign only
 * when their resources read "y". Email and phone from QtDataHandler are added only when present.
 */
package com.sytevan.sdk.gateway_lib.qtController.qtUrlHanlder;

import android.app.Activity;
import android.net.Uri;

import com.sytevan.sdk.gateway_lib.R;
import com.sytevan.sdk.gateway_lib.qtData.QtDataHandler;
import com.sytevan.sdk.gateway_lib.qtUtils.QtStringUtils;

public class QtReqEsignUrl implements QtCreateUrl{

    @Override
    public String create(Activity activity, QtDataHandler qtDataHandler) {

        final String qtEnv = activity.getString(R.string.qt_env);
        String colorCode;
        // drop the alpha byte from the ARGB hex
        colorCode = Integer.toHexString(activity.getResources().getColor(R.color.qt_color_bg));
        final String colorCodeBg = colorCode.substring(2);

        colorCode = Integer.toHexString(activity.getResources().getColor(R.color.qt_color_ft));
        // Same trim as the background. For example, "ff112233" becomes "112233".
        final String colorCodeFt = colorCode.substring(2);
        String baseUrl = null;
        String protocol = "https";

        // No match among the four environment names leaves baseUrl null. Only local uses http.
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
                .appendPath("auth")
                .appendPath("esign")
                .appendPath(qtDataHandler.getQtGatewayId())
                .appendQueryParameter("platform", activity.getString(R.string.qt_platform))
                .appendQueryParameter("otp_mode", activity.getString(R.string.qt_otp_access))
                .appendQueryParameter("fp_mode", activity.getString(R.string.qt_fp_access))
                .appendQueryParameter("ir_mode", activity.getString(R.string.qt_iris_access))
                .appendQueryParameter("color_bg", colorCodeBg)
                .appendQueryParameter("color_ft", colorCodeFt);

        // The switch is also the value sent, so phone_auth goes out as "y" or "Y", exactly as
        // written in the resource. Any other resource text omits the parameter.
        if(activity.getString(R.string.qt_phone_auth_access).equalsIgnoreCase("y")){
            builder.appendQueryParameter("phone_auth", activity.getString(R.string.qt_phone_auth_access));
        }

        // Same pattern as phone_auth: draggable_sign carries the resource text itself, and any
        // value other than "y" in any case leaves it out.
        if(activity.getString(R.string.qt_draggable).equalsIgnoreCase("y")){
            builder.appendQueryParameter("draggable_sign", activity.getString(R.string.qt_draggable));
        }

        // Missing or empty contact details are left out instead of sent blank. Email and phone
        // come last in the query, after the flags.
        if(QtStringUtils.isNotNullOrEmpty(qtDataHandler.getQtEmail())){
            builder.appendQueryParameter("email", qtDataHandler.getQtEmail());
        }

        if(QtStringUtils.isNotNullOrEmpty(qtDataHandler.getQtPhone())){
            builder.appendQueryParameter("phone", qtDataHandler.getQtPhone());
        }

        return builder.build().toString();
    }

}

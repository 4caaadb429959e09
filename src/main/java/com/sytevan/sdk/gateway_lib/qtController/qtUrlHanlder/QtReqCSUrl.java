/*
 * Builds the credit score gateway address under gateway/auth/creditscore/<gateway id>. The
 * environment, platform and colours come from resources, as in the other builders. Customer
 * details held by QtDataHandler (name, PAN, date of birth, postal code, state and address line)
 * are appended as query parameters only when each one passes QtStringUtils.isNotNullOrEmpty.
 * Parameter order in the result follows the order of the append calls.
 */
package com.sytevan.sdk.gateway_lib.qtController.qtUrlHanlder;

import android.app.Activity;
import android.net.Uri;

import com.sytevan.sdk.gateway_lib.R;
import com.sytevan.sdk.gateway_lib.qtData.QtDataHandler;
import com.sytevan.sdk.gateway_lib.qtUtils.QtStringUtils;

public class QtReqCSUrl implements QtCreateUrl{

    @Override
    public String create(Activity activity, QtDataHandler qtDataHandler) {

        final String qtEnv = activity.getString(R.string.qt_env);
        String colorCode;
        // drop the alpha byte from the ARGB hex
        colorCode = Integer.toHexString(activity.getResources().getColor(R.color.qt_color_bg));
        final String colorCodeBg = colorCode.substring(2);

        colorCode = Integer.toHexString(activity.getResources().getColor(R.color.qt_color_ft));
        // The font colour goes through the same alpha-stripping step. For example, 0xFF000000
        // becomes "ff000000" and then "000000".
        final String colorCodeFt = colorCode.substring(2);
        String baseUrl = null;
        String protocol = "https";

        // The checks run prod, preprod, test, local in that order and stop at the first
        // case-insensitive match. Only local drops to http, and no match leaves baseUrl null.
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
                .appendPath("creditscore")
                .appendPath(qtDataHandler.getQtGatewayId())
                .appendQueryParameter("platform", activity.getString(R.string.qt_platform))
                .appendQueryParameter("color_bg", colorCodeBg)
                .appendQueryParameter("color_ft", colorCodeFt);

        // Each optional field is skipped rather than sent empty. appendQueryParameter
        // percent-encodes the value, so a name such as "A B" is sent as full_name=A%20B.
        if(QtStringUtils.isNotNullOrEmpty(qtDataHandler.getQtName())){
            builder.appendQueryParameter("full_name", qtDataHandler.getQtName());
        }

        if(QtStringUtils.isNotNullOrEmpty(qtDataHandler.getQtCustomerPan())){
            builder.appendQueryParameter("pan_number", qtDataHandler.getQtCustomerPan());
        }

        if(QtStringUtils.isNotNullOrEmpty(qtDataHandler.getQtDob())){
            builder.appendQueryParameter("dob", qtDataHandler.getQtDob());
        }

        if(QtStringUtils.isNotNullOrEmpty(qtDataHandler.getQtPostalCode())){
            builder.appendQueryParameter("postal", qtDataHandler.getQtPostalCode());
        }

        if(QtStringUtils.isNotNullOrEmpty(qtDataHandler.getQtState())){
            builder.appendQueryParameter("state", qtDataHandler.getQtState());
        }

        if(QtStringUtils.isNotNullOrEmpty(qtDataHandler.getQtAddressLine())){
            builder.appendQueryParameter("address_line", qtDataHandler.getQtAddressLine());
        }

        return builder.build().toString();
    }

}

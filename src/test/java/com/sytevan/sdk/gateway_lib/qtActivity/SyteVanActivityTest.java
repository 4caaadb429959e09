package com.sytevan.sdk.gateway_lib.qtActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.sytevan.sdk.gateway_lib.R;
import com.sytevan.sdk.gateway_lib.qtController.qtFacHandler.QtJsHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SyteVanActivityTest {
    static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Starts SyteVanActivity as the app does, with extras given as name, value pairs. */
    static SyteVanActivity start(boolean granted, String... extras) {
        Application app = RuntimeEnvironment.getApplication();
        if (granted) {
            shadowOf(app).grantPermissions(PERMISSIONS);
        }
        Intent intent = new Intent(app, SyteVanActivity.class);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(SyteVanActivity.class, intent).setup().get();
    }

    static WebView page(SyteVanActivity activity) {
        return activity.findViewById(R.id.qtReqWebView);
    }

    @Test
    public void esignStartLoadsTheGatewayPageWithTheBridge() {
        SyteVanActivity activity = start(true, "qt_request_type", "ESIGN", "qt_transaction_id", "GW1",
                "gateway_email", "a+b@x.com", "gateway_phone", "9876543210");

        assertEquals("http://localhost:8080/gateway/auth/esign/GW1?platform=android&otp_mode=y&fp_mode=y"
                        + "&ir_mode=n&color_bg=ffffff&color_ft=1a237e&email=a%2Bb%40x.com&phone=9876543210",
                shadowOf(page(activity)).getLastLoadedUrl());
        assertTrue(shadowOf(page(activity)).getJavascriptInterface("AndroidInterface") instanceof QtJsHandler);
        assertEquals(View.GONE, activity.findViewById(R.id.loaderView).getVisibility());
    }
}

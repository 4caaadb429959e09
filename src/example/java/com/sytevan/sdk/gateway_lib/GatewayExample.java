package com.sytevan.sdk.gateway_lib;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Toast;

import com.sytevan.sdk.gateway_lib.qtActivity.SyteVanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

/**
 * The integrating app's part, played under Robolectric: starts SyteVanActivity with the extras
 * given as -D properties, prints the URL its WebView loaded and, when -Dqt_page names a bridge
 * method (arguments in -Dqt_args, separated by "|"), calls it as the gateway page would and prints
 * what the app gets back. Run it with: mvn -q test -Dtest=GatewayExample -Dqt_request_type=ESIGN
 */
@RunWith(RobolectricTestRunner.class)
public class GatewayExample {
    private static final String[] EXTRAS = {"qt_request_type", "qt_transaction_id", "gateway_email",
            "gateway_phone", "qtCsName", "qtCsDob", "qtCsPan", "qtCsState", "qtCsPincode", "qtCsAddressline"};

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, SyteVanActivity.class);
        for (String name : EXTRAS) {
            if (System.getProperty(name) != null) {
                intent.putExtra(name, System.getProperty(name));
            }
        }
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity activity = Robolectric.buildActivity(SyteVanActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.qtReqWebView);
        System.out.println("loaded URL: " + shadowOf(webView).getLastLoadedUrl());

        String page = System.getProperty("qt_page");
        if (page != null) {
            Object bridge = shadowOf(webView).getJavascriptInterface("AndroidInterface");
            String[] args = System.getProperty("qt_args", "").split("\\|", -1);
            for (Method method : bridge.getClass().getMethods()) {
                if (method.getName().equals(page) && method.getParameterCount() == args.length) {
                    method.invoke(bridge, (Object[]) args);
                }
            }
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Intent result = shadowOf(activity).getResultIntent();
            System.out.println("result code: " + shadowOf(activity).getResultCode());
            if (result != null) {
                System.out.println("qtEsignResult: " + result.getStringExtra("qtEsignResult"));
                System.out.println("qt_service_type: " + result.getStringExtra("qt_service_type"));
                System.out.println("qt_request_type: " + result.getStringExtra("qt_request_type"));
            }
            System.out.println("last toast: " + ShadowToast.getTextOfLatestToast());
            Intent started = shadowOf(activity).getNextStartedActivity();
            System.out.println("activity started: " + (started == null ? null : started.toUri(0)));
        }
    }
}

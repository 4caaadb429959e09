package com.sytevan.sdk.gateway_lib;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.Toast;

import com.sytevan.sdk.gateway_lib.qtActivity.QtDownloadActivity;
import com.sytevan.sdk.gateway_lib.qtActivity.SyteVanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

/**
 * The integrating app's part, played under Robolectric: starts SyteVanActivity with the extras
 * given as -D properties, prints the URL its WebView loaded and, when -Dqt_page names a bridge
 * method (arguments in -Dqt_args, separated by "|"), calls it as the gateway page would and prints
 * what the app gets back. Like a phone, it has its external storage mounted. When the page call
 * starts QtDownloadActivity, it plays Android and the gateway server: starts it, answers its download
 * with a PDF and relays its result to SyteVanActivity (request 21).
 * Run it with: mvn -q test -Dtest=GatewayExample -Dqt_request_type=ESIGN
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
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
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
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null && new ComponentName(app, QtDownloadActivity.class).equals(started.getComponent())) {
                download(activity, started);
            }
            Intent result = shadowOf(activity).getResultIntent();
            System.out.println("result code: " + shadowOf(activity).getResultCode());
            if (result != null) {
                System.out.println("qtEsignResult: " + result.getStringExtra("qtEsignResult"));
                System.out.println("qt_service_type: " + result.getStringExtra("qt_service_type"));
                System.out.println("qt_request_type: " + result.getStringExtra("qt_request_type"));
            }
            System.out.println("last toast: " + ShadowToast.getTextOfLatestToast());
            System.out.println("activity started: " + (started == null ? null : started.toUri(0)));
            File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles(File::isFile);
            for (File file : saved == null ? new File[0] : saved) {
                System.out.println("saved: " + file + " (" + file.length() + " bytes)");
            }
        }
    }

    /** Android starts QtDownloadActivity for request 21; the server answers its URL with a PDF. */
    private static void download(Activity gateway, Intent started) {
        QtDownloadActivity download = Robolectric.buildActivity(QtDownloadActivity.class, started).setup().get();
        WebView downloader = download.findViewById(R.id.wvDownloader);
        DownloadListener listener = shadowOf(downloader).getDownloadListener();
        if (listener != null) {
            listener.onDownloadStart(shadowOf(downloader).getLastLoadedUrl(), "", "", "application/pdf", 0);
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Cursor enqueued = download.getSystemService(DownloadManager.class).query(new DownloadManager.Query());
        while (enqueued.moveToNext()) {
            System.out.println("download enqueued: " + enqueued.getString(enqueued.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
        }
        if (download.isFinishing()) {
            shadowOf(gateway).receiveResult(started, shadowOf(download).getResultCode(), shadowOf(download).getResultIntent());
        }
    }
}

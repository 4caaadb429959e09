/*
 * Tests QtDownloadActivity, the screen SyteVanActivity opens with request code 21 when the page
 * reports a signed document through the bridge's handleFileDownload. The first test follows the
 * JSON from that call through the screen: its WebView must load the dynamic_url, the download
 * listener must enqueue one request saved as id plus current_document, and the result must travel
 * back through the gateway screen to the app. The second test checks that JSON naming a file
 * outside the folder, or lacking a field, loads and enqueues nothing.
 */
package com.sytevan.sdk.gateway_lib.qtActivity;

import static com.sytevan.sdk.gateway_lib.qtActivity.SyteVanActivityTest.assertResult;
import static com.sytevan.sdk.gateway_lib.qtActivity.SyteVanActivityTest.bridge;
import static com.sytevan.sdk.gateway_lib.qtActivity.SyteVanActivityTest.startEsign;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.webkit.WebView;

import com.sytevan.sdk.gateway_lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class QtDownloadActivityTest {
    static final String PDF_URL = "http://localhost:8080/files/signed.pdf";

    /**
     * Starts the screen directly with the JSON and ESIGN_OK, the two extras its result is expected
     * to carry on unchanged; no gateway screen is involved.
     */
    static QtDownloadActivity download(String json) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QtDownloadActivity.class)
                .putExtra("qtEsignResult", json).putExtra("qt_service_type", "ESIGN_OK");
        return Robolectric.buildActivity(QtDownloadActivity.class, intent).setup().get();
    }

    static WebView downloader(QtDownloadActivity activity) {
        return activity.findViewById(R.id.wvDownloader);
    }

    @Test
    public void signedPdfIsEnqueuedAndTheResultRelayedToTheApp() {
        // With id "ab" and current_document "3" the saved name traced below is "ab" + "3" +
        // ".pdf", that is ab3.pdf.
        String json = "{\"id\":\"ab\",\"current_document\":\"3\",\"dynamic_url\":\"" + PDF_URL + "\"}";
        SyteVanActivity gateway = startEsign();
        bridge(gateway).handleFileDownload(json);
        ShadowActivity.IntentForResult started = shadowOf(gateway).getNextStartedActivityForResult();
        assertEquals(21, started.requestCode);

        QtDownloadActivity activity = Robolectric.buildActivity(QtDownloadActivity.class, started.intent).setup().get();
        String loaded = shadowOf(downloader(activity)).getLastLoadedUrl();
        assertEquals(PDF_URL, loaded);
        // Idling first shows the screen does not finish on a timer before its download starts.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertFalse(activity.isFinishing());
        // Robolectric's WebView never fires the listener itself, so the test plays the browser,
        // passing the loaded URL and a PDF mime type.
        shadowOf(downloader(activity)).getDownloadListener().onDownloadStart(loaded, "", "", "application/pdf", 10);

        // An empty Query returns every recorded download, so a count of 1 means exactly one was
        // enqueued.
        Cursor enqueued = activity.getSystemService(DownloadManager.class).query(new DownloadManager.Query());
        assertEquals(1, enqueued.getCount());
        enqueued.moveToFirst();
        assertEquals(PDF_URL, enqueued.getString(enqueued.getColumnIndex(DownloadManager.COLUMN_URI)));
        assertTrue(enqueued.getString(enqueued.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
                .endsWith("/Download/SyteVanSignedPdf/ab3.pdf"));

        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertResult(activity, 23, json, "ESIGN_OK", null);
        shadowOf(gateway).receiveResult(started.intent, 23, shadowOf(activity).getResultIntent());
        assertResult(gateway, 23, json, "ESIGN_OK", "ESIGN");
    }

    @Test
    public void aNameOutsideTheFolderOrAMissingFieldDownloadsNothing() {
        // The first id, "../x" with an empty document, would give "../x.pdf", a path leaving the
        // folder; the second JSON has no current_document.
        for (String json : new String[]{"{\"id\":\"../x\",\"current_document\":\"\",\"dynamic_url\":\"" + PDF_URL + "\"}",
                "{\"id\":\"ab\",\"dynamic_url\":\"" + PDF_URL + "\"}"}) {
            QtDownloadActivity activity = download(json);
            // Both null shows the JSON is rejected before any load or listener, so nothing can be
            // enqueued.
            assertNull(shadowOf(downloader(activity)).getLastLoadedUrl());
            assertNull(shadowOf(downloader(activity)).getDownloadListener());
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            assertFalse(activity.isFinishing());
        }
    }
}

/*
 * Tests SyteVanActivity, the gateway screen, from the integrating app's side under Robolectric.
 * Static helpers start it with chosen extras and permissions, reach its WebView and the
 * QtJsHandler registered on it as "AndroidInterface", and check the result code and the three
 * extras the app reads; QtDownloadActivityTest reuses them. The tests cover the URL loaded for
 * each request type, refusal of missing or unsupported extras, the runtime permission flow,
 * offline starts, page outcomes delivered through the bridge, hand-off to the external signing app
 * and the posting of its answer, camera and document pickers behind the page's file chooser, the
 * quit dialog and which page origins may use the camera.
 */
package com.sytevan.sdk.gateway_lib.qtActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.sytevan.sdk.gateway_lib.R;
import com.sytevan.sdk.gateway_lib.qtController.qtFacHandler.QtJsHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SyteVanActivityTest {
    static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * The URL expected for an ESIGN start with gateway id GW1 under the library's default string
     * resources; tests append encoded email and phone to it.
     */
    static final String ESIGN_URL = "http://localhost:8080/gateway/auth/esign/GW1?platform=android&otp_mode=y"
            + "&fp_mode=y&ir_mode=n&color_bg=ffffff&color_ft=1a237e";

    /** Starts SyteVanActivity as the app does, with extras given as name, value pairs. */
    static SyteVanActivity start(boolean granted, String... extras) {
        Application app = RuntimeEnvironment.getApplication();
        // The grant must come before setup() runs onCreate; without it the activity asks for
        // permissions and loads nothing, as the permission tests show.
        if (granted) {
            shadowOf(app).grantPermissions(PERMISSIONS);
        }
        Intent intent = new Intent(app, SyteVanActivity.class);
        // Extras come as name, value pairs; an odd count would read one past the end of the array.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // setup() runs create, start and resume, so the page load or the early finish has already
        // happened when this returns.
        return Robolectric.buildActivity(SyteVanActivity.class, intent).setup().get();
    }

    static SyteVanActivity startEsign() {
        return start(true, "qt_request_type", "ESIGN", "qt_transaction_id", "GW1");
    }

    static WebView page(Activity activity) {
        return activity.findViewById(R.id.qtReqWebView);
    }

    /** The page's calls, made on the object registered as "AndroidInterface". */
    static QtJsHandler bridge(Activity activity) {
        return (QtJsHandler) shadowOf(page(activity)).getJavascriptInterface("AndroidInterface");
    }

    /** Asserts the result code and the three extras that the app reads. */
    static void assertResult(Activity activity, int code, String result, String service, String request) {
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(code, shadow.getResultCode());
        // getResultIntent() is dereferenced, so this helper is only for outcomes that set a result
        // intent.
        assertEquals(result, shadow.getResultIntent().getStringExtra("qtEsignResult"));
        assertEquals(service, shadow.getResultIntent().getStringExtra("qt_service_type"));
        assertEquals(request, shadow.getResultIntent().getStringExtra("qt_request_type"));
        // Every outcome checked here must also finish the screen, so control returns to the app.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void esignStartLoadsTheGatewayPageWithTheBridge() {
        SyteVanActivity activity = start(true, "qt_request_type", "ESIGN", "qt_transaction_id", "GW1",
                "gateway_email", "a+b@x.com", "gateway_phone", "9876543210");

        // The '+' and '@' of the email become %2B and %40, and email then phone follow the fixed
        // parameters.
        assertEquals(ESIGN_URL + "&email=a%2Bb%40x.com&phone=9876543210", shadowOf(page(activity)).getLastLoadedUrl());
        assertTrue(shadowOf(page(activity)).getJavascriptInterface("AndroidInterface") instanceof QtJsHandler);
        assertEquals(View.GONE, activity.findViewById(R.id.loaderView).getVisibility());
    }

    @Test
    public void creditScoreStartSendsTheCustomerFieldsAndDropsADobThatIsNoDate() {
        // A lower-case request type is accepted, and qtCsState is a single space; no state
        // parameter appears below, so a blank field is left out.
        String[] extras = {"qt_request_type", "credit_score", "qt_transaction_id", "GW2", "qtCsName", "Asha Rao",
                "qtCsDob", "1990-05-12", "qtCsPan", "ABCDE1234F", "qtCsState", " ", "qtCsPincode", "560001",
                "qtCsAddressline", "12 MG Road, Bengaluru"};
        SyteVanActivity activity = start(true, extras);

        // Spaces become %20 and the comma %2C, and the fields appear as full_name, pan_number,
        // dob, postal, address_line.
        assertEquals("http://localhost:8080/gateway/auth/creditscore/GW2?platform=android&color_bg=ffffff"
                        + "&color_ft=1a237e&full_name=Asha%20Rao&pan_number=ABCDE1234F&dob=1990-05-12&postal=560001"
                        + "&address_line=12%20MG%20Road%2C%20Bengaluru",
                shadowOf(page(activity)).getLastLoadedUrl());

        // Index 7 is the qtCsDob value; month 45 is no real date, so dob= is dropped while the
        // page still loads.
        extras[7] = "1990-45-12";
        assertFalse(shadowOf(page(start(true, extras))).getLastLoadedUrl().contains("dob="));
    }

    @Test
    public void offlineAadhaarStartLoadsItsGatewayPage() {
        SyteVanActivity activity = start(true, "qt_request_type", "OFFLINE_AADHAAR", "qt_transaction_id", "GW3");

        assertEquals("http://localhost:8080/gateway/offline-aadhaar/GW3?platform=android&color_bg=ffffff"
                + "&color_ft=1a237e", shadowOf(page(activity)).getLastLoadedUrl());
    }

    @Test
    public void startWithoutRequestTypeOrGatewayIdIsCancelled() {
        SyteVanActivity noType = start(true, "qt_transaction_id", "GW1");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(noType).getResultCode());
        assertEquals("RequestType is null", shadowOf(noType).getResultIntent().getStringExtra("qtEsignResult"));
        assertTrue(noType.isFinishing());

        SyteVanActivity noId = start(true, "qt_request_type", "ESIGN");
        assertEquals("gatewayID is null", shadowOf(noId).getResultIntent().getStringExtra("qtEsignResult"));
        assertTrue(noId.isFinishing());
        assertNull(shadowOf(page(noId)).getLastLoadedUrl());

        // With no extras at all the message is the gateway id one, so the id is checked before the
        // request type.
        SyteVanActivity noExtras = start(true);
        assertEquals("gatewayID is null", shadowOf(noExtras).getResultIntent().getStringExtra("qtEsignResult"));
        assertTrue(noExtras.isFinishing());

        // DIGILOCKER is refused here as an unsupported type even though it is a known word in the
        // URL factory tests.
        SyteVanActivity unknownType = start(true, "qt_request_type", "DIGILOCKER", "qt_transaction_id", "GW1");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unknownType).getResultCode());
        assertEquals("RequestType is not supported",
                shadowOf(unknownType).getResultIntent().getStringExtra("qtEsignResult"));
        assertTrue(unknownType.isFinishing());
    }

    @Test
    public void missingPermissionsAreAskedForAndTheGatewayOpensOnGrant() {
        SyteVanActivity activity = start(false, "qt_request_type", "ESIGN", "qt_transaction_id", "GW1");
        // The request asks read, write, camera, an order differing from PERMISSIONS;
        // assertArrayEquals compares order, so reordering the request breaks this.
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertNull(shadowOf(page(activity)).getLastLoadedUrl());

        // The grant is recorded before the callback, as on a device, so a check of held
        // permissions agrees with the result codes 0 (PERMISSION_GRANTED).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        activity.onRequestPermissionsResult(1, PERMISSIONS, new int[]{0, 0, 0});

        assertEquals(ESIGN_URL, shadowOf(page(activity)).getLastLoadedUrl());
    }

    @Test
    public void refusedPermissionsShowARationaleOrEndWhenBlocked() {
        // -1 is PERMISSION_DENIED for each of the three permissions.
        int[] refused = {-1, -1, -1};
        SyteVanActivity asked = start(false, "qt_request_type", "ESIGN", "qt_transaction_id", "GW1");
        Object firstRequest = shadowOf(asked).getLastRequestedPermission();
        // With a rationale due for the camera, a refusal shows a dialog instead of ending the
        // screen.
        shadowOf(asked.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        asked.onRequestPermissionsResult(1, PERMISSIONS, refused);
        click(DialogInterface.BUTTON_POSITIVE);
        // assertNotSame compares identity, so a new request object proves the positive button
        // asked again.
        assertNotSame(firstRequest, shadowOf(asked).getLastRequestedPermission());
        assertFalse(asked.isFinishing());

        asked.onRequestPermissionsResult(1, PERMISSIONS, refused);
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(asked.isFinishing());

        // No rationale after a refusal is how Android reports a blocked permission; the screen
        // then toasts and finishes.
        shadowOf(asked.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        SyteVanActivity blocked = start(false, "qt_request_type", "ESIGN", "qt_transaction_id", "GW1");
        blocked.onRequestPermissionsResult(1, PERMISSIONS, refused);
        assertEquals("Go to settings and enable permissions", ShadowToast.getTextOfLatestToast());
        assertTrue(blocked.isFinishing());
    }

    static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling runs the work the click posts, such as finish or the new request, before the
        // asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void offlineStartEndsWithTheGatewayError() {
        Application app = RuntimeEnvironment.getApplication();
        // A null active network makes the device look offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        String message = "{\"message\":\"Error connecting to the internet.\"}";

        SyteVanActivity activity = startEsign();
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        assertResult(activity, Activity.RESULT_CANCELED, message, "GATEWAY_ERR", "SDK_ERROR");

        // The offline check also applies when the page would open after a late grant.
        SyteVanActivity granted = start(false, "qt_request_type", "ESIGN", "qt_transaction_id", "GW1");
        shadowOf(app).grantPermissions(PERMISSIONS);
        granted.onRequestPermissionsResult(1, PERMISSIONS, new int[]{0, 0, 0});
        assertResult(granted, Activity.RESULT_CANCELED, message, "GATEWAY_ERR", "SDK_ERROR");
    }

    @Test
    public void esignSuccessReachesTheAppAfterHalfASecond() {
        SyteVanActivity activity = startEsign();
        bridge(activity).handleEsignSuccess("{\"status\":\"signed\"}");
        // Right after the call the screen has not finished; the result arrives only once 500 ms of
        // main-looper time pass.
        assertFalse(activity.isFinishing());

        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertResult(activity, 23, "{\"status\":\"signed\"}", "ESIGN_OK", "ESIGN");
    }

    @Test
    public void creditScoreSuccessSavesTheReportInDownloads() throws Exception {
        SyteVanActivity activity = start(true, "qt_request_type", "CREDIT_SCORE", "qt_transaction_id", "GW2");
        // Storage is mounted after start but before the bridge call, the point where the report is
        // written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        // The second argument is the report data; the saved file must hold the bytes asserted
        // below.
        bridge(activity).handleCreditScoreSuccess("{\"score\":750}", "JVBERi0xLjQK");

        // Only names of the form CS_, eight digits, underscore, six digits, .pdf count, and
        // exactly one is expected.
        File[] reports = downloads.listFiles((dir, name) -> name.matches("CS_\\d{8}_\\d{6}\\.pdf"));
        assertEquals(1, reports.length);
        assertEquals("%PDF-1.4\n", new String(Files.readAllBytes(reports[0].toPath()), "US-ASCII"));
        assertResult(activity, 26, "{\"score\":750}", "CREDIT_SCORE_OK", "CREDIT_SCORE");
    }

    @Test
    public void esignRequestStartsTheEspApp() {
        SyteVanActivity activity = startEsign();
        // The XML and the token "token1" must start the external app for request 100, with the XML
        // in "msg", PREPROD as env under default resources and a fixed returnUrl.
        bridge(activity).getRequestXml("<Esign/>", "token1");

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(100, started.requestCode);
        assertEquals("com.nsdl.egov.esign.rdservice.fp.CAPTURE", started.intent.getAction());
        assertEquals("<Esign/>", started.intent.getStringExtra("msg"));
        assertEquals("PREPROD", started.intent.getStringExtra("env"));
        assertEquals("in.quagga.sdk", started.intent.getStringExtra("returnUrl"));
    }

    /** ShadowWebView does not record postUrl: this one keeps the URL and the body. */
    @Implements(WebView.class)
    public static class ShadowPostingWebView extends ShadowWebView {
        String postedUrl;
        byte[] postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = postData;
        }
    }

    @Test
    @Config(shadows = ShadowPostingWebView.class)
    public void signedResponseIsPostedWithTheCsrfToken() {
        SyteVanActivity activity = startEsign();
        // The token contains '+', so the posted body shows whether it was form-encoded.
        bridge(activity).getRequestXml("<Esign/>", "tok+1");
        Intent espRequest = shadowOf(activity).getNextStartedActivityForResult().intent;

        // receiveResult delivers the answer as Android would for the intent started above.
        shadowOf(activity).receiveResult(espRequest, Activity.RESULT_OK, new Intent().putExtra("signedResponse", "a b&c"));

        ShadowPostingWebView shadow = Shadow.extract(page(activity));
        assertEquals("http://localhost:8080/gateway/esign/GW1/nsdl/result", shadow.postedUrl);
        // Form encoding turns "a b&c" into a+b%26c and "tok+1" into tok%2B1; obj is sent empty.
        assertEquals("msg=a+b%26c&obj=&_csrf=tok%2B1", new String(shadow.postedData));
    }

    @Test
    @Config(shadows = ShadowPostingWebView.class)
    public void signedResponseWithoutCsrfTokenEndsWithTheEsignError() {
        SyteVanActivity activity = startEsign();
        // Calling onActivityResult for 100 directly skips getRequestXml, so no csrf token was
        // kept; nothing is posted and the screen ends with code 24.
        shadowOf(activity).callOnActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("signedResponse", "x"));

        assertNull(((ShadowPostingWebView) Shadow.extract(page(activity))).postedUrl);
        assertResult(activity, 24, "{\"message\":\" Error in verifying csrf Token.\"}", "GATEWAY_ERR", "SDK_ERROR");
    }

    /** Plays the page's file chooser: returns what the callback received, wrapped. */
    static Uri[][] showFileChooser(SyteVanActivity activity, String accessType) {
        // Starting with Uri.EMPTY lets a later null prove the callback was answered with null, not
        // left uncalled.
        Uri[][] received = {{Uri.EMPTY}};
        // The access type must reach the bridge before the chooser opens, since it picks camera or
        // document picker.
        bridge(activity).handleFileExplorerOptions(accessType);
        WebChromeClient chrome = shadowOf(page(activity)).getWebChromeClient();
        ValueCallback<Uri[]> callback = value -> received[0] = value;
        // True means the activity keeps the callback and will answer it later.
        assertTrue(chrome.onShowFileChooser(page(activity), callback, null));
        return received;
    }

    @Test
    public void cameraPhotoReachesThePagesFileChooser() {
        SyteVanActivity activity = startEsign();
        // Registering an app for ACTION_IMAGE_CAPTURE makes the capture intent resolve.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE),
                ShadowResolveInfo.newResolveInfo("Camera", "com.example.camera", "com.example.camera.Capture"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The Pictures folder is made because the photo file is created there, as the parent check
        // below shows.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();

        Uri[][] received = showFileChooser(activity, "camera");
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                new File(photo.getPath()).getParentFile());

        // The camera returns no data intent; the page receives the EXTRA_OUTPUT path as a file:
        // URI.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{Uri.parse("file:" + photo.getPath())}, received[0]);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // With storage unmounted the callback gets null at once and no camera is started.
        assertNull(showFileChooser(activity, "camera")[0]);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void otherChoicesOpenTheDocumentPickerAndACancelAnswersNull() {
        SyteVanActivity activity = startEsign();
        Uri[][] received = showFileChooser(activity, "document");
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("*/*", picker.getType());
        // Any access type other than "camera" opens ACTION_GET_CONTENT for any type but limited
        // through EXTRA_MIME_TYPES to PDF and ZIP.
        assertArrayEquals(new String[]{"application/pdf", "application/zip"},
                picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));

        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/7")));
        assertArrayEquals(new Uri[]{Uri.parse("content://docs/7")}, received[0]);

        received = showFileChooser(activity, "document");
        picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        // A cancelled pick still answers the page's callback, with null.
        assertNull(received[0]);
    }

    @Test
    public void quittingTerminatesTheGatewayAndTellsTheApp() {
        SyteVanActivity stays = startEsign();
        stays.onBackPressed();
        click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(stays.isFinishing());

        SyteVanActivity quits = startEsign();
        quits.onBackPressed();
        click(DialogInterface.BUTTON_POSITIVE);
        // Confirming the quit runs terminateGateway() in the page before returning the
        // cancellation to the app.
        assertEquals("terminateGateway();", shadowOf(page(quits)).getLastEvaluatedJavascript());
        assertResult(quits, Activity.RESULT_CANCELED, "{\"message\":\"Transaction has been terminated by the user\"}",
                "CANCEL_TRANSACTION", "SDK_ERROR");
    }

    /** A page's request for the camera, from the given origin. */
    static class CameraRequest extends PermissionRequest {
        final Uri origin;
        String[] granted;
        boolean denied;

        CameraRequest(String origin) {
            // A null origin is kept null to model a request with no origin.
            this.origin = origin == null ? null : Uri.parse(origin);
        }

        @Override public Uri getOrigin() { return origin; }
        @Override public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
        @Override public void grant(String[] resources) { granted = resources; }
        @Override public void deny() { denied = true; }
    }

    @Test
    public void onlyTheGatewayOriginGetsTheCamera() {
        WebChromeClient chrome = shadowOf(page(startEsign())).getWebChromeClient();
        // The mixed-case scheme and host are still granted, and the path does not matter.
        CameraRequest gateway = new CameraRequest("HTTP://LocalHost:8080/gateway/auth/esign/GW1");
        chrome.onPermissionRequest(gateway);
        assertArrayEquals(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE}, gateway.granted);

        // A different port, https instead of http, and no origin are each denied and granted
        // nothing.
        for (String origin : new String[]{"http://localhost:9090/", "https://localhost:8080/", null}) {
            CameraRequest other = new CameraRequest(origin);
            chrome.onPermissionRequest(other);
            assertTrue(other.denied);
            assertNull(other.granted);
        }
    }
}

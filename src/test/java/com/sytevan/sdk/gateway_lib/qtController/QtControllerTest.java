/*
 * Tests the controller layer apart from SyteVanActivity: QtFactoryHandler turns a request type
 * string into a URL builder, and QtJsHandler, built directly on a plain activity, sets results,
 * starts the external signing app and saves credit score reports. ConfiguredActivity lets each
 * test override string resources, as an integrating app's strings.xml does, which is how
 * environment and feature flags are chosen. Where a resource is not overridden the library default
 * applies, which yields the localhost URLs seen below.
 */
package com.sytevan.sdk.gateway_lib.qtController;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Environment;

import com.sytevan.sdk.gateway_lib.R;
import com.sytevan.sdk.gateway_lib.qtController.qtFacHandler.QtFactoryHandler;
import com.sytevan.sdk.gateway_lib.qtController.qtFacHandler.QtJsHandler;
import com.sytevan.sdk.gateway_lib.qtData.QtDataHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class QtControllerTest {
    /**
     * The mixed case shows types are matched ignoring case; MANAGE_ESIGN builds the result path
     * rather than a page URL.
     */
    static final String[] TYPES = {"REQ_ESIGN", "req_credit_score", "Req_Offline_Kyc", "MANAGE_ESIGN", "QT_REQ_DIGILOCKER"};

    /** An activity whose string resources can be set, as an integrating app's strings.xml does. */
    public static class ConfiguredActivity extends Activity {
        /**
         * Resource id to value; an entry here wins over the library's resource.
         */
        final Map<Integer, String> strings = new HashMap<>();
        private Resources resources;
        /** Like Android, keeps the result code that was set when finish() was first called. */
        Integer resultCodeAtFinish;

        @Override
        public void finish() {
            // Only the first finish() records, so a later setResult cannot change the code kept
            // here.
            if (resultCodeAtFinish == null) {
                resultCodeAtFinish = shadowOf(this).getResultCode();
            }
            super.finish();
        }

        @Override
        public Resources getResources() {
            // The wrapper is built once and cached, and reads the map on each call, so puts made
            // after start still take effect.
            if (resources == null) {
                Resources base = super.getResources();
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        return strings.containsKey(id) ? strings.get(id) : super.getString(id);
                    }
                };
            }
            return resources;
        }
    }

    static ConfiguredActivity activity() {
        return Robolectric.buildActivity(ConfiguredActivity.class).setup().get();
    }

    static String url(Activity activity, String type) {
        // Only the gateway id is set, so the URLs carry just the defaults from resources.
        QtDataHandler data = new QtDataHandler();
        data.setQtGatewayId("GW1");
        return QtFactoryHandler.reqFactory(type).generateUrl().create(activity, data);
    }

    @Test
    public void eachRequestTypeBuildsItsGatewayUrl() {
        String[] paths = {"/gateway/auth/esign/GW1?", "/gateway/auth/creditscore/GW1?",
                "/gateway/offline-aadhaar/GW1?", "/gateway/esign/GW1/nsdl/result", "/gateway/digilocker/GW1?"};
        for (int i = 0; i < TYPES.length; i++) {
            assertTrue(url(activity(), TYPES[i]).startsWith("http://localhost:8080" + paths[i]));
        }
        assertEquals("http://localhost:8080/gateway/digilocker/GW1?platform=android&color_bg=ffffff&color_ft=1a237e",
                url(activity(), "QT_REQ_DIGILOCKER"));
        // An unknown type still yields a factory, but its builder is null.
        assertNull(QtFactoryHandler.reqFactory("DIGILOCKER").generateUrl());
    }

    @Test
    public void theEnvironmentPicksTheHostAndOnlyLocalUsesHttp() {
        // Environment names are matched ignoring case, and only LOCAL uses plain http.
        String[][] environments = {{"PROD", "https://gateway.example.com/"},
                {"preprod", "https://preprod.gateway.example.com/"}, {"Test", "https://test.gateway.example.com/"},
                {"LOCAL", "http://localhost:8080/"}};
        for (String[] environment : environments) {
            ConfiguredActivity activity = activity();
            activity.strings.put(R.string.qt_env, environment[0]);
            for (String type : TYPES) {
                assertTrue(type + " " + environment[0], url(activity, type).startsWith(environment[1] + "gateway/"));
            }
        }
    }

    @Test
    public void yesFlagsAddTheirParameters() {
        ConfiguredActivity activity = activity();
        for (int flag : new int[]{R.string.qt_phone_auth_access, R.string.qt_draggable, R.string.qt_validate_phone,
                R.string.qt_validate_email, R.string.qt_email_access}) {
            activity.strings.put(flag, "Y");
        }
        // ESIGN adds phone_auth and draggable_sign, while the offline KYC type, here in upper
        // case, adds validate_phone and validate_email.
        assertTrue(url(activity, "REQ_ESIGN").endsWith("&color_ft=1a237e&phone_auth=Y&draggable_sign=Y"));
        assertTrue(url(activity, "REQ_OFFLINE_KYC").endsWith("&color_ft=1a237e&validate_phone=Y&validate_email=Y"));
    }

    @Test
    public void eachPageOutcomeGivesTheResultCodeOfItsRequestType() throws Exception {
        // Each row holds request type, bridge method, expected result code and expected
        // qt_service_type; "esign" in lower case still maps to 24, and the unknown QT_DIGILOCKER
        // gets RESULT_CANCELED with its extras left unchecked.
        Object[][] cases = {{"ESIGN", "handleEsignError", 24, "ESIGN_ERR"},
                {"ESIGN", "handleConsentDenied", 24, "DENY_CONSENT"}, {"ESIGN", "handleOTPError", 24, "OTP_ERR"},
                {"esign", "handleGatewayError", 24, "GATEWAY_ERR"},
                {"ESIGN", "handleGatewayTermination", 24, "CANCEL_TRANSACTION"},
                {"CREDIT_SCORE", "handleCreditScoreError", 27, "CREDIT_SCORE_ERR"},
                {"CREDIT_SCORE", "handleGatewayError", 27, "GATEWAY_ERR"},
                {"OFFLINE_AADHAAR", "handleOfflineAadhaarSuccess", 29, "OFFLINE_AADHAAR_OK"},
                {"OFFLINE_AADHAAR", "handleOfflineAadhaarFail", 30, "OFFLINE_AADHAAR_ERR"},
                {"QT_DIGILOCKER", "handleGatewayError", Activity.RESULT_CANCELED, null}};
        for (Object[] c : cases) {
            Activity activity = activity();
            QtJsHandler handler = new QtJsHandler(activity, (String) c[0], null, null);
            // Each listed method takes one String and is given "{}".
            QtJsHandler.class.getMethod((String) c[1], String.class).invoke(handler, "{}");
            assertEquals(c[1] + " " + c[0], c[2], shadowOf(activity).getResultCode());
            if (c[3] != null) {
                assertEquals(c[3], shadowOf(activity).getResultIntent().getStringExtra("qt_service_type"));
                // The request type is echoed exactly as given, so "esign" comes back in lower
                // case.
                assertEquals(c[0], shadowOf(activity).getResultIntent().getStringExtra("qt_request_type"));
            }
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void theEspAppRunsInPreprodExceptForProd() {
        // Prod in any case gives PROD, test, preprod and local give PREPROD, and any other
        // environment falls back to the qt_nsdl_mode resource.
        String[][] environments = {{"test", "PREPROD"}, {"PREPROD", "PREPROD"}, {"local", "PREPROD"},
                {"Prod", "PROD"}, {"staging", "FROM_RESOURCE"}};
        for (String[] environment : environments) {
            ConfiguredActivity activity = activity();
            activity.strings.put(R.string.qt_env, environment[0]);
            // A distinctive qt_nsdl_mode value makes that fallback visible in the staging row.
            activity.strings.put(R.string.qt_nsdl_mode, "FROM_RESOURCE");
            new QtJsHandler(activity, "ESIGN", null, null).connectEspSDK("<Esign/>");
            assertEquals(environment[1], shadowOf(activity).getNextStartedActivity().getStringExtra("env"));
        }
    }

    @Test
    public void creditScoreReportsAreSavedOnlyWithStoragePermission() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity activity = activity();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // getPdf writes under SyteVan/CreditScore on external storage, unlike the page's success
        // call in SyteVanActivityTest, which writes to Downloads.
        new QtJsHandler(activity, "CREDIT_SCORE", null, null).getPdf("{}", "JVBERi0xLjQK");
        File[] reports = new File(Environment.getExternalStorageDirectory(), "SyteVan/CreditScore").listFiles();
        assertEquals(1, reports.length);
        assertTrue(reports[0].getName().matches("CS_\\d{8}_\\d{6}\\.pdf"));
        assertEquals("%PDF-1.4\n", new String(Files.readAllBytes(reports[0].toPath()), "US-ASCII"));

        // Both entry points run with write access denied, and each must ask for it, toast and
        // finish.
        for (boolean fromPage : new boolean[]{false, true}) {
            ConfiguredActivity refused = activity();
            shadowOf(refused.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            QtJsHandler handler = new QtJsHandler(refused, "CREDIT_SCORE", null, null);
            if (fromPage) {
                handler.handleCreditScoreSuccess("{}", "JVBERi0xLjQK");
            } else {
                handler.getPdf("{}", "JVBERi0xLjQK");
            }
            assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    shadowOf(refused).getLastRequestedPermission().requestedPermissions);
            assertEquals("storage permissions are not granted.", ShadowToast.getTextOfLatestToast());
            assertTrue(refused.isFinishing());
            if (fromPage) {
                // The page path has already set the success code 26 when it finishes, though
                // nothing was saved.
                assertEquals(Integer.valueOf(26), refused.resultCodeAtFinish);
            }
        }
        // The refused runs wrote nothing: the folder still holds one report and Downloads stays
        // empty.
        assertEquals(1, reports[0].getParentFile().listFiles().length);
        assertEquals(0, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).list().length);
    }
}

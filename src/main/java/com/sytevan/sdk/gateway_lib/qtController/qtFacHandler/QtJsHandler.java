/*
 * Connects JavaScript calls from a gateway page in a WebView to the host Activity. Most
 * @JavascriptInterface handlers store a service type in the shared serviceType field and call
 * qtSendData. qtSendData puts the response, service type and request type into an Intent, sets a
 * result code chosen from those two values, and finishes the activity. Two other paths leave the
 * activity running: handleFileDownload opens QtDownloadActivity, and getRequestXml hands a CSRF
 * token to CsrfHandler and starts a signing app by intent action. On credit score success, a
 * base64 PDF is also decoded and written to the public Download folder.
 */
package com.sytevan.sdk.gateway_lib.qtController.qtFacHandler;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sytevan.sdk.gateway_lib.R;
import com.sytevan.sdk.gateway_lib.qtActivity.QtDownloadActivity;
import com.sytevan.sdk.gateway_lib.qtUtils.QtConstantUtils;
import com.sytevan.sdk.gateway_lib.qtUtils.QtRequestType;
import com.sytevan.sdk.gateway_lib.qtUtils.QtServiceType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QtJsHandler {
    /**
     * The activity whose result is set and which is finished. requestType picks the family of
     * result codes in qtSendData, so it must not be null.
     */
    Activity activity;
    String requestType;
    FileAccessType fileAccessType;
    CsrfHandler csrfHandler;
    public static final String ACTION_ESIGNRESPONSE = "com.nsdl.egov.esign.rdservice.fp.CAPTURE";
    /**
     * The request code for the signing app started in connectEspSDK. Its result returns to the
     * activity's onActivityResult with this value.
     */
    int REQUEST_CODE = 100;
    /**
     * Shared and mutable: each handler overwrites it just before sending, so it holds the service
     * type of the most recent call.
     */
    String serviceType;

    public QtJsHandler(Activity activity, String requestType, FileAccessType fileAccessType, CsrfHandler csrfHandler) {
        this.activity = activity;
        this.requestType = requestType;
        this.fileAccessType = fileAccessType;
        this.csrfHandler = csrfHandler;
    }

    /**
     * @param data -> Value of button id return by gateway
     */
    @JavascriptInterface
    public void handleFileExplorerOptions(String data) {
        // The raw button id from the page is forwarded unchanged; this class does not interpret
        // it.
        fileAccessType.handleFileAccess(data);
    }

    /**
     * @param data -> Info about denied consent from user
     */
    @JavascriptInterface
    public void handleConsentDenied(String data) {
        // DENY_CONSENT is never an OK service, so qtSendData sets the error code for the current
        // request type.
        serviceType = QtServiceType.DENY_CONSENT.getService();
        qtSendData(data, serviceType);
    }

    /**
     * @param data -> Info about OTP error receive from server
     */
    @JavascriptInterface
    public void handleOTPError(String data) {
        serviceType = QtServiceType.OTP_ERR.getService();
        qtSendData(data, serviceType);
    }

    /**
     * @param data -> Info about gateway fail
     */
    @JavascriptInterface
    public void handleGatewayError(String data) {
        serviceType = QtServiceType.GATEWAY_ERR.getService();
        qtSendData(data, serviceType);
    }

    /**
     * @param data -> Info about gateway termination
     */
    @JavascriptInterface
    public void handleGatewayTermination(String data) {
        serviceType=QtServiceType.GATEWAY_TERMINATION.getService();
        qtSendData(data, serviceType);
    }

    /**
     * Trans-section to DownLoad activity
     */
    @JavascriptInterface
    public void handleFileDownload(final String json) {
        // The WebView calls JavaScript interface methods off the main thread, so starting the
        // activity is posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(activity, QtDownloadActivity.class);
                i.putExtra("qtEsignResult", json);
                i.putExtra("qt_service_type", QtServiceType.ESIGN_OK.getService());
                i.putExtra("qt_request_type", QtRequestType.ESIGN.getRequest());
                // REQUEST_SYTEVAN (21) is for the download activity, kept apart from 100 used for
                // the signing app.
                activity.startActivityForResult(i, QtConstantUtils.REQUEST_SYTEVAN);
            }
        });

    }

    /**
     * Unlike the other handlers, this one sets serviceType but does not send a result or finish.
     * The token goes to csrfHandler before the signing app is started.
     */
    @JavascriptInterface
    public void getRequestXml(final String xmlString, String csrfToken){
        serviceType=QtServiceType.ESIGN_XML_REQ.getService();
        csrfHandler.getTokenValue(csrfToken);
        connectEspSDK(xmlString);
    }

    /**
     * @param data -> Info about eSign fail
     */
    @JavascriptInterface
    public void handleEsignError(String data) {
        serviceType=QtServiceType.ESIGN_ERR.getService();
        qtSendData(data, serviceType);
    }

    /**
     * @param data -> String receive as response if eSign process is successfully completed
     */
    @JavascriptInterface
    public void handleEsignSuccess(final String data) {
        Log.d("QT_SDK_LOGS: ", "document signed successfully");
        Handler handler = new Handler();
        // Sets the result and finishes 500 ms after the call instead of at once.
        handler.postDelayed(new Runnable() {
            public void run() {
                serviceType=QtServiceType.ESIGN_OK.getService();
                qtSendData(data, serviceType);
            }
        }, 500);
    }

    /**
     * @param data -> String receive as response if CreditScore fail
     */
    @JavascriptInterface
    public void handleCreditScoreError(String data) {
        serviceType=QtServiceType.CREDIT_SCORE_ERR.getService();
        Log.d("QtSDKTag","ESIGN_ERR "+serviceType);
        qtSendData(data, serviceType);
    }

    /**
     * @param data -> String receive as response if CreditScore is successfully completed
     * @param ReportBase64 -> Param which has base64 string of pdf
     */
    @JavascriptInterface
    public void handleCreditScoreSuccess(final String data, String ReportBase64) {
        // The result is set before getPdfReport, which finishes the activity when permissions are
        // missing: Android hands on the result set when finish is called. It is sent whether or
        // not the report is saved.
        Log.d("QT_SDK_LOGS: ", "Credit Score ok");
        serviceType=QtServiceType.CREDIT_SCORE_OK.getService();
        qtSendData(data, serviceType);
        getPdfReport(data, ReportBase64);
    }


    /**
     * @param data -> String receive as response if CreditScore is successfully completed
     * @param base64Pdf -> Param which has base64 string of pdf
     */

    public void getPdfReport(String data, String base64Pdf) {
        // Request code passed to requestPermissions; the user's answer comes back to the
        // activity's permission callback with this value.
        int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
        int storageReadPermission = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        int storageWritePermission = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Collects each permission that is not yet granted. If the list is not empty, the
        // permissions are requested and the activity is finished in the same call.
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (storageReadPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (storageWritePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (storageReadPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }

        // requestPermissions returns without waiting for the user, and finish follows straight
        // away. So when any permission is missing, no report is written, even if the user later
        // grants it.
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(activity,
                    listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                    REQUEST_ID_MULTIPLE_PERMISSIONS);
            Toast.makeText(activity, "storage permissions are not granted.", Toast.LENGTH_SHORT).show();
            Log.d("QtSDKTag", "ERROR: permissions are not granted.");
            activity.finish();
        } else if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            // The file is named CS_ plus a yyyyMMdd_HHmmss timestamp. Two reports saved within the
            // same second get the same name, and FileOutputStream truncates, so the second
            // replaces the first.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String csReportName = "CS_" + timeStamp;
            File csFilePath = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

            // The result of mkdirs is not checked. If the folder still does not exist, opening the
            // stream throws an IOException, which the catch below handles.
            if (!csFilePath.exists())
                csFilePath.mkdirs();

            File csReport = new File(csFilePath.getPath() + "/" + csReportName + ".pdf");
            // Malformed input throws IllegalArgumentException, which the IOException catch below
            // does not cover.
            byte[] pdfAsBytes = Base64.decode(base64Pdf, Base64.DEFAULT);
            // try-with-resources closes the stream whether the write succeeds or throws.
            try (FileOutputStream os = new FileOutputStream(csReport)) {
                os.write(pdfAsBytes);
                os.flush();

                // The success toast is shown only after write and flush return without an
                // exception.
                Toast.makeText(activity.getApplicationContext(),
                        "Credit-Score report is successfully downloaded in \"Download\" folder", Toast.LENGTH_LONG).show();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // External storage is not mounted: no file is written, and only a toast and a log
            // entry report it.
            Toast.makeText(activity.getApplicationContext(), "Error downloading Credit-Score report ", Toast.LENGTH_LONG).show();
            Log.e("QT_SDK_LOGS: ", "Error Downloading Credit Score Report no storage directory found");
        }
    }

    /**
     * Follows the same permission and storage checks as getPdfReport but writes to a different
     * folder, and shows no toast on success or when storage is not mounted.
     */
    public void getPdf(String data, String base64Pdf) {
        int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
        int storageReadPermission = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        int storageWritePermission = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        List<String> listPermissionsNeeded = new ArrayList<>();
        if (storageReadPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (storageWritePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (storageReadPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(activity,
                    listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                    REQUEST_ID_MULTIPLE_PERMISSIONS);
            Toast.makeText(activity, "storage permissions are not granted.", Toast.LENGTH_SHORT).show();
            Log.d("QtSDKTag", "ERROR: permissions are not granted.");
            activity.finish();
        } else if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String csReportName = "CS_" + timeStamp;

            // The folder is the external storage root, then the qt_cs_rootfolder string resource,
            // then qt_cs_subfolder, joined with "/".
            File csFilePath = new File(Environment.getExternalStorageDirectory() + "/"
                    + activity.getResources().getString(R.string.qt_cs_rootfolder) + "/"
                    + activity.getResources().getString(R.string.qt_cs_subfolder));

            if (!csFilePath.exists())
                csFilePath.mkdirs();

            File csReport = new File(csFilePath.getPath() + "/" + csReportName + ".pdf");
            byte[] pdfAsBytes = Base64.decode(base64Pdf, Base64.DEFAULT);
            try (FileOutputStream os = new FileOutputStream(csReport)) {
                os.write(pdfAsBytes);
                os.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("QT_SDK_LOGS: ", "Error Downloading Credit Score Report no storage directory found");
        }
    }

    /**
     * @param data -> String receive as response if Offline Aadhaar is successfully completed
     */
    @JavascriptInterface
    public void handleOfflineAadhaarSuccess(String data){
        Log.d("QT_SDK_LOGS: ", "OFFLINE_AADHAAR_OK");
        serviceType=QtServiceType.OFFLINE_AADHAAR_OK.getService();
        qtSendData(data, serviceType);
    }

    /**
     * @param data -> String receive as response if Offline Aadhaar is Fail
     */
    @JavascriptInterface
    public void handleOfflineAadhaarFail(String data) {
        Log.d("QT_SDK_LOGS: ", "OFFLINE_AADHAAR_ERR");
        serviceType = QtServiceType.OFFLINE_AADHAAR_ERR.getService();
        qtSendData(data, serviceType);
    }

    /**
     * @param response Sending all response came from the gateway
     * @param serviceType Sending the service type [Exception , CS, eSign]
     */
    public void qtSendData(String response, String serviceType){
        Intent BackIntent = new Intent();
        BackIntent.putExtra("qtEsignResult", response);
        BackIntent.putExtra("qt_service_type", serviceType);
        BackIntent.putExtra("qt_request_type", requestType);
        if (requestType.equalsIgnoreCase(QtRequestType.CREDIT_SCORE.getRequest())) {
            if (serviceType.equalsIgnoreCase(QtServiceType.CREDIT_SCORE_OK.getService())) {
                activity.setResult(QtConstantUtils.CREDITSCORE_SUCCESS, BackIntent);
            } else {
                activity.setResult(QtConstantUtils.CREDITSCORE_ERROR, BackIntent);
            }
        } else if (requestType.equalsIgnoreCase(QtRequestType.ESIGN.getRequest())) {
            if (serviceType.equalsIgnoreCase(QtServiceType.ESIGN_OK.getService())) {
                activity.setResult(QtConstantUtils.ESIGN_SUCCESS, BackIntent);
            } else {
                activity.setResult(QtConstantUtils.ESIGN_ERROR, BackIntent);
            }
        }
        else if(requestType.equalsIgnoreCase(QtRequestType.OFFLINE_AADHAAR.getRequest())){
            if (serviceType.equalsIgnoreCase(QtServiceType.OFFLINE_AADHAAR_OK.getService())) {
                activity.setResult(QtConstantUtils.OFFLINE_AADHAAR_SUCCESS, BackIntent);
            } else {
                activity.setResult(QtConstantUtils.OFFLINE_AADHAAR_ERROR, BackIntent);
            }
        }
        // finish runs on every branch, so each call ends the activity that hosts the gateway.
        activity.finish();
    }

    /**
     *
     * @param xml XML requested from Gateway
     */
    public void connectEspSDK(String xml){
        // nsdlEnv starts from the qt_nsdl_mode resource. It becomes PREPROD when qt_env equals
        // qt_test, qt_preprod or qt_local, ignoring case, and PROD when qt_env equals qt_prod. Any
        // other qt_env keeps the resource value.
        String nsdlEnv = activity.getString(R.string.qt_nsdl_mode);
        String mEnv = activity.getString(R.string.qt_env);
        if (mEnv.equalsIgnoreCase(activity.getString(R.string.qt_test))
                || mEnv.equalsIgnoreCase(activity.getString(R.string.qt_preprod))
                || mEnv.equalsIgnoreCase(activity.getString(R.string.qt_local))) {
            nsdlEnv = "PREPROD";
        }else if(mEnv.equalsIgnoreCase(activity.getString(R.string.qt_prod))){
            nsdlEnv = "PROD";
        }
        // The intent is implicit and names only an action. startActivityForResult throws
        // ActivityNotFoundException if no installed app handles ACTION_ESIGNRESPONSE.
        Intent appStartIntent = new Intent();
        appStartIntent.setAction(ACTION_ESIGNRESPONSE);
        appStartIntent.putExtra("msg", xml);
        appStartIntent.putExtra("env", nsdlEnv);
        appStartIntent.putExtra("returnUrl", "in.quagga.sdk");
        activity.startActivityForResult(appStartIntent, REQUEST_CODE);
    }
}

/*
 * Hosts a gateway web page in a WebView for one of three request types read from the launching
 * intent (ESIGN, CREDIT_SCORE or OFFLINE_AADHAAR), and reports the outcome to the caller through
 * setResult. onCreate first validates the extras into fields and the shared QtDataHandler. Once
 * camera and storage permissions are held, a QtFactory chosen by request type builds the URL,
 * which is loaded with a JavaScript bridge named AndroidInterface. The callbacks handleFileAccess
 * and getTokenValue store state that later steers the file chooser and the post of a signed
 * response arriving on request code 100. Child results on REQUEST_SYTEVAN are relabelled and
 * forwarded before the activity finishes.
 */
package com.sytevan.sdk.gateway_lib.qtActivity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sytevan.sdk.gateway_lib.R;
import com.sytevan.sdk.gateway_lib.qtController.qtFacHandler.CsrfHandler;
import com.sytevan.sdk.gateway_lib.qtController.qtFacHandler.FileAccessType;
import com.sytevan.sdk.gateway_lib.qtController.qtFacHandler.QtFactory;
import com.sytevan.sdk.gateway_lib.qtController.qtFacHandler.QtFactoryHandler;
import com.sytevan.sdk.gateway_lib.qtController.qtFacHandler.QtJsHandler;
import com.sytevan.sdk.gateway_lib.qtController.qtUrlHanlder.QtCreateUrl;
import com.sytevan.sdk.gateway_lib.qtData.QtDataHandler;
import com.sytevan.sdk.gateway_lib.qtUtils.DateParser;
import com.sytevan.sdk.gateway_lib.qtUtils.QtConstantUtils;
import com.sytevan.sdk.gateway_lib.qtUtils.QtInternetService;
import com.sytevan.sdk.gateway_lib.qtUtils.QtRequestType;
import com.sytevan.sdk.gateway_lib.qtUtils.QtServiceType;
import com.sytevan.sdk.gateway_lib.qtUtils.QtStringUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements FileAccessType and CsrfHandler so the same instance handed to QtJsHandler can receive
 * the file-access type and the token, both kept in fields read later by the chooser and the post
 * step.
 */
public class SyteVanActivity extends AppCompatActivity implements FileAccessType, CsrfHandler {
    /**
     * Main WebView that shows the gateway page; it receives the JavaScript bridge, both clients
     * and the signed-response post.
     */
    private WebView wvSDK;
    private WebView wvPdfDownloader;
    /**
     * Comes from the required extra qt_transaction_id; a missing or empty value cancels the start.
     */
    private String qtGatewayID;
    /**
     * The request type picks the factory that builds the URL and the fields qtParamsCheck reads;
     * it is compared case-insensitively everywhere.
     */
    private String qtReqType, qtEmail, qtPhone;
    private FrameLayout qtLoader;
    /**
     * Request code whose result must carry a signedResponse extra; that result triggers the form
     * post back into wvSDK.
     */
    int REQUEST_CODE = 100;
    /*qt request factory object*/
    QtFactory qtReqFactory;
    /*qt shared data object*/
    QtDataHandler qtData = new QtDataHandler();
    /*------------ File browser variables --------------*/
    String qtFileAccessType = "qtFile";
    /**
     * Activity request codes for the two chooser sources; onActivityResult uses them to decide how
     * to build the returned Uri.
     */
    private final static int REQUEST_CODE_DOC = 1;
    private final static int REQUEST_CODE_CAMERA = 2;
    /**
     * Chooser callback from the page that is waiting for an answer; set in onShowFileChooser,
     * answered once and then cleared, so null means nothing is pending.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * file: URI string of the photo target made for the last camera launch; it is read back when
     * the camera returns, because the picture is written to that file.
     */
    private String mCameraPhotoPath;
    /**
     * Stays null until getTokenValue stores a value, and the signed-response post depends on it.
     */
    String qtCsrfToken;
    /**
     * Lowercase scheme and authority of the last loaded gateway URL; it is the only origin whose
     * permission requests are granted, and a null value denies all of them.
     */
    private String qtGatewayOrigin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before qtInitUI looks up the views.
        setContentView(R.layout.activity_sytevan);
        /*params check function called */
        qtParamsCheck();
        // qtParamsCheck has already cancelled a start without request type or gateway id.
        if (isFinishing()) {
            return;
        }
        /*initialize UI elements*/
        qtInitUI();

        // When a permission is missing the start is deferred: the request is sent, and
        // onRequestPermissionsResult loads the gateway once all three permissions are granted.
        if (checkAndRequestPermissions()) {
            qtStartGateway();
        }

    }

    /**
     * Builds the gateway URL and loads it, or ends the activity with RESULT_CANCELED when there is
     * no network. It relies on qtReqType being one of the three types tested, which qtParamsCheck
     * ensures; for any other type qtReqFactory is not assigned here. Each request type maps to its
     * own REQ_ value for the factory.
     */
    public void qtStartGateway(){
        if (qtReqType.equalsIgnoreCase(QtRequestType.ESIGN.getRequest())) {
            qtReqFactory = QtFactoryHandler.reqFactory(QtRequestType.REQ_ESIGN.getRequest());
        } else if (qtReqType.equalsIgnoreCase(QtRequestType.CREDIT_SCORE.getRequest())) {
            qtReqFactory = QtFactoryHandler.reqFactory(QtRequestType.REQ_CREDIT_SCORE.getRequest());
        }else if (qtReqType.equalsIgnoreCase(QtRequestType.OFFLINE_AADHAAR.getRequest())) {
            qtReqFactory = QtFactoryHandler.reqFactory(QtRequestType.REQ_OFFLINE_KYC.getRequest());
        }

        // The URL is built from qtData, which qtParamsCheck filled from the intent, before network
        // availability is checked.
        QtCreateUrl ReqUrlCreator = qtReqFactory.generateUrl();
        String reqUrl = ReqUrlCreator.create(this, qtData);
        if (!QtInternetService.isNetworkStatusAvialable(this)) {
            Toast.makeText(getApplicationContext(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
            // The failure result carries a JSON object with a message key under qtEsignResult,
            // plus GATEWAY_ERR as service type and SDK_ERROR as request type, so the caller can
            // tell it apart from a gateway outcome.
            String serviceType = QtServiceType.GATEWAY_ERR.getService();
            Intent BackIntent = new Intent();
            JSONObject terminateResJson = new JSONObject();
            try {
                terminateResJson.put("message","Error connecting to the internet.");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            BackIntent.putExtra("qtEsignResult", terminateResJson.toString());
            BackIntent.putExtra("qt_service_type", serviceType);
            BackIntent.putExtra("qt_request_type", QtRequestType.SDK_ERROR.getRequest());
            setResult(RESULT_CANCELED, BackIntent);
            finish();
        }else {
            // The bridge is added before loadUrl because an interface added to a WebView becomes
            // visible to the pages loaded after it.
            wvSDK.addJavascriptInterface(new QtJsHandler(this,qtReqType, this,this), "AndroidInterface");
            WebSettings webSettings = wvSDK.getSettings();
            webSettings.setJavaScriptEnabled(true);
            //Support File chooser
            webSettings.setAllowFileAccess(true);
            // Setting a WebViewClient keeps link navigation inside this WebView instead of handing
            // it to a browser; the client also handles certificate errors.
            wvSDK.setWebViewClient(new qtWebViewClient());
            wvSDK.setWebChromeClient(new qtChromeClient());
            // Recorded before loading so that onPermissionRequest can compare later requests
            // against this origin.
            qtGatewayOrigin = originOf(Uri.parse(reqUrl));
            wvSDK.loadUrl(reqUrl);
            // The loader is hidden as soon as loading starts; both clients hide it again when the
            // page finishes.
            qtLoader.setVisibility(View.GONE);
        }
    }
    /* check android permission & ask permissions */
    private boolean checkAndRequestPermissions() {
        int permissionCamera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int permissionStorage =  ContextCompat.checkSelfPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionWstorage =  ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (permissionStorage !=  PackageManager.PERMISSION_GRANTED){
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (permissionWstorage !=  PackageManager.PERMISSION_GRANTED){
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (permissionCamera !=  PackageManager.PERMISSION_GRANTED){
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray
                    (new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }
    /*Requesting permissions*/
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        String TAG = "QT_Pemission_handler";
        Log.d(TAG, "Permission callback called-------");
        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS: {
                // Every permission starts out as granted, so one that was already held, and
                // therefore left out of this request, does not block the check. For example, if
                // only CAMERA was requested and granted, the two storage entries keep their
                // default and the gateway starts.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                // An empty result means the request was interrupted; nothing happens then, and the
                // activity stays on the loader.
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        // grantResults is index-aligned with permissions.
                        perms.put(permissions[i], grantResults[i]);
                    }
                    if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        Log.d(TAG, "camera & storage services permission granted");
                        // Same start sequence as qtStartGateway, repeated here for the deferred
                        // case.
                        if (qtReqType.equalsIgnoreCase(QtRequestType.ESIGN.getRequest())) {
                            qtReqFactory = QtFactoryHandler.reqFactory(QtRequestType.REQ_ESIGN.getRequest());
                        } else if (qtReqType.equalsIgnoreCase(QtRequestType.CREDIT_SCORE.getRequest())) {
                            qtReqFactory = QtFactoryHandler.reqFactory(QtRequestType.REQ_CREDIT_SCORE.getRequest());
                        }
                        else if (qtReqType.equalsIgnoreCase(QtRequestType.OFFLINE_AADHAAR.getRequest())) {
                            qtReqFactory = QtFactoryHandler.reqFactory(QtRequestType.REQ_OFFLINE_KYC.getRequest());
                        }
                        QtCreateUrl ReqUrlCreator = qtReqFactory.generateUrl();
                        String reqUrl = ReqUrlCreator.create(this, qtData);
                        if (!QtInternetService.isNetworkStatusAvialable(this)) {
                            Toast.makeText(getApplicationContext(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
                            String serviceType = QtServiceType.GATEWAY_ERR.getService();
                            Intent BackIntent = new Intent();
                            JSONObject terminateResJson = new JSONObject();
                            try {
                                terminateResJson.put("message","Error connecting to the internet.");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            BackIntent.putExtra("qtEsignResult", terminateResJson.toString());
                            BackIntent.putExtra("qt_service_type", serviceType);
                            BackIntent.putExtra("qt_request_type", QtRequestType.SDK_ERROR.getRequest());
                            setResult(RESULT_CANCELED, BackIntent);
                            finish();
                        }else {
                            wvSDK.addJavascriptInterface(new QtJsHandler(this,qtReqType, this,this), "AndroidInterface");
                            WebSettings webSettings = wvSDK.getSettings();
                            webSettings.setJavaScriptEnabled(true);
                            //Support File chooser
                            webSettings.setAllowFileAccess(true);
                            wvSDK.setWebViewClient(new qtWebViewClient());
                            wvSDK.setWebChromeClient(new qtChromeClient());
                            qtGatewayOrigin = originOf(Uri.parse(reqUrl));
                            wvSDK.loadUrl(reqUrl);
                            qtLoader.setVisibility(View.GONE);
                        }
                    } else {
                        Log.d(TAG, "Some permissions are not granted ask again ");
                        // shouldShowRequestPermissionRationale is true after an earlier denial the
                        // user can still reverse, and false once the user chose not to be asked
                        // again; in that case only system settings can grant the permissions.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            showDialogOK("Camera and Storage Permission are required for this process",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    // Asking again routes the new answer back into this
                                                    // method.
                                                    checkAndRequestPermissions();
                                                    break;
                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    // Finishing without setResult leaves the default
                                                    // RESULT_CANCELED with no data.
                                                    finish();
                                                    break;
                                            }
                                        }
                                    });
                        } else {
                            Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }
                }
            }
        }
    }

    /**
     * Both buttons share one listener, which tells them apart by the which argument.
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", okListener)
                .create()
                .show();
    }
    /* parameters check */
    private void qtParamsCheck() {
        // Validates the launch extras into fields and qtData. Each rejection sets RESULT_CANCELED
        // with a plain-text qtEsignResult and calls finish, and onCreate checks isFinishing to
        // stop.
        Bundle bundle = getIntent().getExtras();
        // With no extras at all, the checks run on an empty bundle and cancel the start.
        if (bundle == null) {
            bundle = Bundle.EMPTY;
        }
        if (bundle!=null){
            /*getting gateway id */
            qtGatewayID = bundle.getString("qt_transaction_id");
            /* getting request type */
            qtReqType = bundle.getString("qt_request_type");
            if (QtStringUtils.isNotNullOrEmpty(qtReqType)){
                // CREDIT_SCORE copies customer fields into qtData; each is set only when
                // non-empty, so a missing field is simply not set.
                if (qtReqType.equalsIgnoreCase(QtRequestType.CREDIT_SCORE.getRequest())){
                /* Get customer details from intent*/
                    String qtName = bundle.getString("qtCsName");
                    String qtDob = bundle.getString("qtCsDob");
                    String qtPan = bundle.getString("qtCsPan");
                    String qtState = bundle.getString("qtCsState");
                    String qtPincode = bundle.getString("qtCsPincode");
                    String qtAddressLine = bundle.getString("qtCsAddressline");
                 /* validate & setting the parameter */
                 if (QtStringUtils.isNotNullOrEmpty(qtName)){
                    qtData.setQtName(qtName);
                }
                 if(QtStringUtils.isNotNullOrEmpty(qtDob)){
                     // A date of birth is kept only when DateParser.isValidFormat accepts it for
                     // yyyy-MM-dd; a rejected value is logged and dropped without cancelling the
                     // start.
                     if (DateParser.isValidFormat("yyyy-MM-dd", qtDob)){
                         qtData.setQtDob(qtDob);
                         Log.d("QT_SDK_LOGS: ", "valid format of date" );
                     }else{
                         Log.d("QT_SDK_LOGS: ", "invalid format of date" );
                     }
                }
                 if (QtStringUtils.isNotNullOrEmpty(qtPan)){
                    qtData.setQtCustomerPan(qtPan);
                }
                 if (QtStringUtils.isNotNullOrEmpty(qtPincode)){
                    qtData.setQtPostalCode(qtPincode);
                }
                 if (QtStringUtils.isNotNullOrEmpty(qtState)){
                    qtData.setQtState(qtState);
                }
                 if (QtStringUtils.isNotNullOrEmpty(qtAddressLine)){
                    qtData.setQtAddressLine(qtAddressLine);
                }

                }else if (qtReqType.equalsIgnoreCase(QtRequestType.ESIGN.getRequest())){

                    /* get email & phone number for esign flow*/
                    String qtEmail = bundle.getString("gateway_email");
                    // Email and phone are optional for ESIGN; any that are missing are left out of
                    // qtData.
                    if (QtStringUtils.isNotNullOrEmpty(qtEmail)){
                        qtData.setQtEmail(qtEmail);
                    }
                    String qtPhone = bundle.getString("gateway_phone");
                    if (QtStringUtils.isNotNullOrEmpty(qtPhone)){
                        qtData.setQtPhone(qtPhone);
                    }
                }else if (!qtReqType.equalsIgnoreCase(QtRequestType.OFFLINE_AADHAAR.getRequest())){
                    // qtStartGateway opens only ESIGN, CREDIT_SCORE and OFFLINE_AADHAAR.
                    Intent BackIntent = new Intent();
                    BackIntent.putExtra("qtEsignResult", "RequestType is not supported");
                    setResult(RESULT_CANCELED, BackIntent);
                    finish();
                }
            }else{
                Intent BackIntent = new Intent();
                BackIntent.putExtra("qtEsignResult", "RequestType is null");
                setResult(RESULT_CANCELED, BackIntent);
                finish();
            }
            /*check gateway id */
            if (QtStringUtils.isNotNullOrEmpty(qtGatewayID)){
                qtData.setQtGatewayId(qtGatewayID);
            }else{
                // This check runs even after a request-type rejection. Because setResult replaces
                // any earlier result, a launch missing both values returns gatewayID is null.
                Intent BackIntent = new Intent();
                BackIntent.putExtra("qtEsignResult", "gatewayID is null");
                setResult(RESULT_CANCELED, BackIntent);
                finish();
            }
        }
    }
/* UI initialization */
    private void qtInitUI() {
        // Looks up the views used by qtStartGateway and the clients; the loader stays visible
        // until a load starts.
        wvSDK = findViewById(R.id.qtReqWebView);
        qtLoader = findViewById(R.id.loaderView);
        wvPdfDownloader = findViewById(R.id.pdfDownloader);
        qtLoader.setVisibility(View.VISIBLE);

    }

    /*custom web view client*/
    private class qtWebViewClient extends WebViewClient {
        /**
         * Hides the loader when any page load completes, including pages reached by navigation or
         * by the signed-response post.
         */
        public void onPageFinished(WebView view, String url) {
            qtLoader.setVisibility(View.GONE);
          }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Either branch ends with the load cancelled: the default WebViewClient handling
            // cancels it, and the other branch cancels directly. The string resources qt_env and
            // qt_prod only choose which path does it.
            if (getString(R.string.qt_env).equalsIgnoreCase(getString(R.string.qt_prod))) {
                super.onReceivedSslError(view, handler, error);
            } else {
                handler.cancel();
            }
        }
    }

    /*custom chrome client */
    private class qtChromeClient extends WebChromeClient{
        /**
         * Logs the alert text and confirms it without showing a dialog, so page script continues
         * as if the user had pressed OK.
         */
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

            Log.d("QT_SDK_LOGS: ","Chrome Msg:- " + message);
            result.confirm();
            return true;
        }
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress 100 is treated like a finished load and hides the loader.
            if (newProgress == 100){
                qtLoader.setVisibility(View.GONE);
            }
        }

        //*chrome client for file upload*//
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
            // A chooser that is still waiting is answered as cancelled before the new callback
            // replaces it, so only one is held at a time.
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = filePathCallback;
            // If permissions are missing, the request is sent, but the activity finishes at once
            // and false goes back to the WebView.
            if (checkAndRequestPermissions()){
                // Only the value camera, in any letter case, opens the camera; the default qtFile
                // and every other value open the document picker.
                if (qtFileAccessType.equalsIgnoreCase("camera")){
                    Log.d("QT_SDK_LOGS: ","fe data 1 " + qtFileAccessType);
                    getCamera();
                }else{
                    Log.d("QT_SDK_LOGS: ","camera data 1 " + qtFileAccessType);
                    getDocument();
                        }
                return true;
                }else{
                Toast.makeText(getApplicationContext(), "permissions are not granted.", Toast.LENGTH_SHORT).show();
                Log.d("QT_SDK_LOGS: ","ERROR: permissions are not granted.");
                finish();
                return false;
            }
        }


        //Grant permissions requested by the gateway web page//
        public void onPermissionRequest(final PermissionRequest request) {
            // PermissionRequest exists from API 21 on, which matches this check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                // Only the gateway's own origin is granted every resource it asks for. Both sides
                // are lowercased and the authority includes any explicit port, so an origin that
                // differs only in letter case matches, while one that adds or drops a port is
                // denied.
                String requestOrigin = originOf(request.getOrigin());
                if (qtGatewayOrigin != null && qtGatewayOrigin.equals(requestOrigin)) {
                    request.grant(request.getResources());
                    Toast.makeText(getApplicationContext(), "Permission Granted.", Toast.LENGTH_SHORT).show();
                    Log.i("QT_SDK_LOGS: ","Permission Granted.");
                } else {
                    request.deny();
                    Log.i("QT_SDK_LOGS: ","Permission Denied.");
                }
            }
        }
    }

    /**
     * Reduces a URI to its lowercase scheme, then ://, then its lowercase authority, dropping
     * path, query and fragment. Returns null when the URI or either part is missing, and a null
     * origin never matches in onPermissionRequest.
     */
    private static String originOf(Uri uri) {
        if (uri == null || uri.getScheme() == null || uri.getAuthority() == null) {
            return null;
        }
        return uri.getScheme().toLowerCase() + "://" + uri.getAuthority().toLowerCase();
    }
    /*method to get file type from java script*/
    @Override
    public void handleFileAccess(String accessType) {
        // Stores the type for the next onShowFileChooser call without checking its value.
        qtFileAccessType = accessType;
    }
    /*----- File browser utils methods --*/
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The name becomes the prefix for File.createTempFile, which adds a unique number and the
        // .jpg suffix, so two photos taken in the same second still get separate files.
        String imageFileName = "UserFV_" + timeStamp + "_" + "JPEG";
        // Without mounted external storage no file can be made: the activity is finished and null
        // is returned, which getCamera turns into a cancelled chooser.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Photos are written to the shared public Pictures directory.
            File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            return File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );
        } else {
            Log.e("QT_SDK_LOGS: ", "Error creating image file in storage directory !no storage directory found");
            finish();
            return null;
        }
    }
    //*-- get document --*//
    private void getDocument() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setType("*/*");
        i.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/pdf", "application/zip"});
        i.addCategory(Intent.CATEGORY_OPENABLE);
        Log.i("QT_SDK_LOGS: ","opening explorer 1");
        // The picked content URI comes back in onActivityResult under REQUEST_CODE_DOC.
        startActivityForResult(i, REQUEST_CODE_DOC);
    }

    private void getCamera() {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            // Installs a VM policy with no checks enabled, so the platform's file-URI exposure
            // check does not stop the file: Uri passed below in EXTRA_OUTPUT.
            StrictMode.setVmPolicy(builder.build());
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Ensure that there's a camera activity to handle the intent
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    // Error occurred while creating the File
                    ex.printStackTrace();
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // Stored with the file: scheme so it can be parsed straight into the Uri
                    // handed to the chooser callback.
                    mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                    // EXTRA_OUTPUT makes the camera write the full image to this file instead of
                    // returning the picture in the result intent.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    startActivityForResult(takePictureIntent, REQUEST_CODE_CAMERA);
                } else if (mFilePathCallback != null) {
                    // Without a file for the photo, the page's chooser is answered as cancelled.
                    mFilePathCallback.onReceiveValue(null);
                    mFilePathCallback = null;
                }
            }

    }

    /**
     * Handles three kinds of result: chooser answers on request codes 1 and 2, a signed response
     * on REQUEST_CODE, and child outcomes on REQUEST_SYTEVAN, which are forwarded to the caller.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Stays null for a cancelled or failed pick and is passed on unchanged, which the page
        // reads as no file chosen.
        Uri[] results = null;
        // Check that the response is a good one
        if(resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_DOC:
                    if (data != null) {
                        String dataString = data.getDataString();
                        if (dataString != null) {
                            results = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                    break;
                case REQUEST_CODE_CAMERA:
                    // The camera result is not used for the image; the path saved in getCamera is
                    // used instead.
                    if (mCameraPhotoPath != null) {
                        results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                    }
                    break;
            }
        }
        // While a callback is pending it is answered on any result, even one with an unrelated
        // request code, and then cleared.
        if (mFilePathCallback != null){
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;
        }

        // The signed response is posted back into the gateway only when a network is available;
        // without one a toast is shown and the activity stays open.
        if (requestCode == REQUEST_CODE && null!=data){
            if (!QtInternetService.isNetworkStatusAvialable(this)) {
                Toast.makeText(getApplicationContext(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }else {
                String eSignResponse = data.getStringExtra("signedResponse");

                Log.i("QT_SDK_LOGS: ", eSignResponse);

                qtLoader.setVisibility(View.VISIBLE);

                // A separate MANAGE_ESIGN factory builds, from the same qtData, the URL that
                // receives the response.
                qtReqFactory = QtFactoryHandler.reqFactory(QtRequestType.MANAGE_ESIGN.getRequest());
                QtCreateUrl ReqUrlCreator = qtReqFactory.generateUrl();
                String nsdlResUrl = ReqUrlCreator.create(this, qtData);

                String postData = null;
                // The token arrives from page script through getTokenValue. If none has arrived
                // yet, the flow ends with result code 24 (ESIGN_ERROR) and a JSON error message
                // instead of posting.
                if (null !=qtCsrfToken){
                    try {
                        // The form body is URL-encoded as UTF-8. For a response of a b&c it
                        // becomes msg=a+b%26c&obj=&_csrf= followed by the encoded token, because
                        // URLEncoder writes a space as + and & as %26, and the empty obj encodes
                        // to nothing.
                        postData = "msg=" + java.net.URLEncoder.encode(eSignResponse, "UTF-8") +
                                "&obj=" + java.net.URLEncoder.encode("", "UTF-8") +
                                "&_csrf=" + java.net.URLEncoder.encode(qtCsrfToken, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }else{
                    Intent BackIntent = new Intent();
                    JSONObject terminateResJson = new JSONObject();
                    try {
                        terminateResJson.put("message"," Error in verifying csrf Token.");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    BackIntent.putExtra("qtEsignResult", terminateResJson.toString());
                    BackIntent.putExtra("qt_service_type", QtServiceType.GATEWAY_ERR.getService());
                    BackIntent.putExtra("qt_request_type", QtRequestType.SDK_ERROR.getRequest());
                    setResult(QtConstantUtils.ESIGN_ERROR, BackIntent);
                    finish();
                    return;
                }

                // postUrl loads the response URL in wvSDK with a POST of these bytes; getBytes
                // uses the default charset, which leaves the bytes unchanged because the encoded
                // body holds only ASCII.
                wvSDK.postUrl(nsdlResUrl, postData.getBytes());
                qtLoader.setVisibility(View.GONE);
            }
        } else if (requestCode == QtConstantUtils.REQUEST_SYTEVAN && null != data) {
            // Each known child result code is forwarded unchanged with the child's qtEsignResult
            // and qt_service_type, while qt_request_type is set from the code itself. A code that
            // matches none of the eight checks leaves the activity open.
            if (resultCode == QtConstantUtils.ESIGN_SUCCESS) {
                Intent BackIntent = new Intent();
                BackIntent.putExtra("qtEsignResult", data.getStringExtra("qtEsignResult"));
                BackIntent.putExtra("qt_request_type", QtRequestType.ESIGN.getRequest());
                BackIntent.putExtra("qt_service_type", data.getStringExtra("qt_service_type"));
                setResult(QtConstantUtils.ESIGN_SUCCESS, BackIntent);
                finish();
            }
            if (resultCode == QtConstantUtils.ESIGN_ERROR) {
                Intent BackIntent = new Intent();
                BackIntent.putExtra("qtEsignResult", data.getStringExtra("qtEsignResult"));
                BackIntent.putExtra("qt_request_type", QtRequestType.ESIGN.getRequest());
                BackIntent.putExtra("qt_service_type", data.getStringExtra("qt_service_type"));
                setResult(QtConstantUtils.ESIGN_ERROR, BackIntent);
                finish();
            }
            if (resultCode == QtConstantUtils.CREDITSCORE_SUCCESS) {
                Intent BackIntent = new Intent();
                BackIntent.putExtra("qtEsignResult", data.getStringExtra("qtEsignResult"));
                BackIntent.putExtra("qt_request_type", QtRequestType.CREDIT_SCORE.getRequest());
                BackIntent.putExtra("qt_service_type", data.getStringExtra("qt_service_type"));
                setResult(QtConstantUtils.CREDITSCORE_SUCCESS, BackIntent);
                finish();
            }
            if (resultCode == QtConstantUtils.CREDITSCORE_ERROR) {
                Intent BackIntent = new Intent();
                BackIntent.putExtra("qtEsignResult", data.getStringExtra("qtEsignResult"));
                BackIntent.putExtra("qt_request_type", QtRequestType.CREDIT_SCORE.getRequest());
                BackIntent.putExtra("qt_service_type", data.getStringExtra("qt_service_type"));
                setResult(QtConstantUtils.CREDITSCORE_ERROR, BackIntent);
                finish();
            }
            if (resultCode == QtConstantUtils.OFFLINE_AADHAAR_SUCCESS){
                Intent BackIntent = new Intent();
                BackIntent.putExtra("qtEsignResult", data.getStringExtra("qtEsignResult"));
                BackIntent.putExtra("qt_request_type", QtRequestType.OFFLINE_AADHAAR.getRequest());
                BackIntent.putExtra("qt_service_type", data.getStringExtra("qt_service_type"));
                setResult(QtConstantUtils.OFFLINE_AADHAAR_SUCCESS, BackIntent);
                finish();
            }
            if (resultCode == QtConstantUtils.OFFLINE_AADHAAR_ERROR) {
                Intent BackIntent = new Intent();
                BackIntent.putExtra("qtEsignResult", data.getStringExtra("qtEsignResult"));
                BackIntent.putExtra("qt_request_type", QtRequestType.OFFLINE_AADHAAR.getRequest());
                BackIntent.putExtra("qt_service_type", data.getStringExtra("qt_service_type"));
                setResult(QtConstantUtils.OFFLINE_AADHAAR_ERROR, BackIntent);
                finish();
            }
            // DIGILOCKER results are forwarded too, although qtStartGateway never opens that type
            // itself.
            if (resultCode == QtConstantUtils.DIGILOCKER_SUCCESS){
                Intent BackIntent = new Intent();
                BackIntent.putExtra("qtEsignResult", data.getStringExtra("qtEsignResult"));
                BackIntent.putExtra("qt_request_type", QtRequestType.DIGILOCKER.getRequest());
                BackIntent.putExtra("qt_service_type", data.getStringExtra("qt_service_type"));
                setResult(QtConstantUtils.DIGILOCKER_SUCCESS, BackIntent);
                finish();
            }
            if (resultCode == QtConstantUtils.DIGILOCKER_ERROR) {
                Intent BackIntent = new Intent();
                BackIntent.putExtra("qtEsignResult", data.getStringExtra("qtEsignResult"));
                BackIntent.putExtra("qt_request_type", QtRequestType.DIGILOCKER.getRequest());
                BackIntent.putExtra("qt_service_type", data.getStringExtra("qt_service_type"));
                setResult(QtConstantUtils.DIGILOCKER_ERROR, BackIntent);
                finish();


            }

        }
    }

    /*qt Back press overridden*/
    @Override
    public void onBackPressed() {
        // The user must confirm before leaving; No only closes the dialog and keeps the gateway
        // open.
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Exit!")
                .setMessage("Are you sure you want to close?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The page is told to end through terminateGateway; the script call is not
                        // awaited, so finish runs right after it.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            wvSDK.evaluateJavascript("terminateGateway();", null);
                        }
                        // A user termination returns RESULT_CANCELED with GATEWAY_TERMINATION as
                        // service type, which separates it from the network failure that uses
                        // GATEWAY_ERR.
                        String serviceType = QtServiceType.GATEWAY_TERMINATION.getService();
                        Intent BackIntent = new Intent();
                        JSONObject terminateResJson = new JSONObject();
                        try {
                            terminateResJson.put("message","Transaction has been terminated by the user");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        BackIntent.putExtra("qtEsignResult", terminateResJson.toString());
                        BackIntent.putExtra("qt_service_type", serviceType);
                        BackIntent.putExtra("qt_request_type", QtRequestType.SDK_ERROR.getRequest());
                        setResult(RESULT_CANCELED, BackIntent);
                        finish();
                    }

                })
                .setNegativeButton("No", null)
                .show();
    }

    /**
     * get csrf token value
     *
     */
    @Override
    public void getTokenValue(String csrfTokenValue) {
        // Overwrites any earlier token, so the next signed-response post uses the latest value.
        qtCsrfToken = csrfTokenValue;
    }
}

package com.sytevan.sdk.gateway_lib.qtActivity;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.sytevan.sdk.gateway_lib.R;
import com.sytevan.sdk.gateway_lib.qtUtils.QtConstantUtils;
import com.sytevan.sdk.gateway_lib.qtUtils.QtInternetService;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

public class QtDownloadActivity extends AppCompatActivity {

    private WebView wvPdfDownloader;
    private FrameLayout qtLoader;
    private String mDownloadResult;
    private String mServiceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qt_download);

        qtInitUI(); // Initialize Ui

        // Without extras both fields stay null.
        Bundle bundle = getIntent().getExtras(); // getting the extras from the intent
        if(bundle != null)
        {
            /*getting json data from the Parent*/
            mDownloadResult = bundle.getString("qtEsignResult");
            mServiceType = bundle.getString("qt_service_type");
        }

        WebSettings webSettings = wvPdfDownloader.getSettings(); // getting the setting of webview
        webSettings.setJavaScriptEnabled(true);
        wvPdfDownloader.setWebViewClient(new qtWebViewClient());
        wvPdfDownloader.setWebChromeClient(new qtChromeClient());

        try
        {
            /* formatting the json string into json object */
            JSONObject signedDocJson = new JSONObject(mDownloadResult);

            /* String and value condition -- pdf name*/
            if (signedDocJson.has("id") && signedDocJson.has("current_document") && signedDocJson.has("dynamic_url")) {
                // The name is id, then current_document, then ".pdf", all taken from gateway JSON.
                // For example, id "ab" and current_document "3" give "ab3.pdf".
                String pdfName = signedDocJson.getString("id") + signedDocJson.getString("current_document") + ".pdf";
                // This folder must match the DownloadManager destination in downloadPdfFile
                // (Download, then "SyteVanSignedPdf/" + pdfName), or the check guards a
                // different path than the one written.
                if (isInsidePublicFolder(Environment.DIRECTORY_DOWNLOADS + "/SyteVanSignedPdf", pdfName)) {
                    Toast.makeText(this, "Downloading Signed Pdf", Toast.LENGTH_SHORT).show();
                    downloadPdfFile(signedDocJson.getString("dynamic_url"), pdfName); // downloading the pdf file
                    Log.d("QT_SDK_LOGS: ", " Downloading e-Signed -> " + pdfName);
                } else {
                    Log.e("QT_SDK_LOGS: " , "Error While Download eSigned Pdf");
                }
            }
            else
            {
                Log.e("QT_SDK_LOGS: " , "Error While Download eSigned Pdf");
            }
        }
        catch (JSONException | NullPointerException e)
        {
            // JSON errors and null pointers, as when no extras arrived and mDownloadResult stays
            // null, are only printed. On these paths the activity is not finished and the loader
            // stays visible.
            e.printStackTrace();
        }
    }

    private static boolean isInsidePublicFolder(String folderType, String fileName) {
        // Returns true only when fileName resolves to a path strictly below the public folder. An
        // IOException during canonicalisation counts as outside.
        File base = Environment.getExternalStoragePublicDirectory(folderType);
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = new File(base, fileName).getCanonicalPath();
            // Canonical paths resolve ".." and symlinks. The separator suffix means the folder
            // itself and a sibling such as "SyteVanSignedPdf2" do not count as inside. For
            // example, the name "../x.pdf" resolves to Download/x.pdf and is rejected.
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * private method to initialize the user interface controller
     */
    private void qtInitUI(){
        wvPdfDownloader = findViewById(R.id.wvDownloader);
        qtLoader = findViewById(R.id.loaderView2);
        qtLoader.setVisibility(View.VISIBLE);
    }

    /**
     * private method to download the pdf from given url and file name
     * @param downloadLink param url we get from json obj
     * @param pdfName param to name the downloaded file with specified string
     */
    private void downloadPdfFile(String downloadLink, String pdfName){
        /*Checking for Internet Connectivity*/
        if(!QtInternetService.isNetworkStatusAvialable(this)){
            // Without a network nothing is loaded and the activity is not finished here.
            Toast.makeText(getApplicationContext(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
        }else {
            wvPdfDownloader.setWebViewClient(new qtWebViewClient());
            wvPdfDownloader.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    /*start the download here*/
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    request.allowScanningByMediaScanner();
                    // PDF is forced here, whatever mimetype the server reported.
                    request.setMimeType("application/pdf"); // by default pdf format
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "SyteVanSignedPdf/" + pdfName);
                    DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    // If the service is unavailable, nothing is enqueued and no message is shown.
                    if (downloadManager != null) {
                        downloadManager.enqueue(request);
                    }

                    // The result (ESIGN_SUCCESS with the extras received) is set and finish() runs
                    // 200 ms after the download is handed on, so the WebView lives until then.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            Intent BackIntent = new Intent();
                            BackIntent.putExtra("qtEsignResult", mDownloadResult);
                            BackIntent.putExtra("qt_service_type", mServiceType);
                            setResult(QtConstantUtils.ESIGN_SUCCESS, BackIntent);
                            finish();
                        }
                    }, 200);
                }
            });

            // Loading the link is what triggers onDownloadStart. The file is saved by the system
            // DownloadManager, not by this WebView.
            wvPdfDownloader.loadUrl(downloadLink);
        }
    }

    /**
     * private class Web View client to call web view methods
     */
    private class qtWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            qtLoader.setVisibility(View.GONE);
        }
    }

    /**
     * private class to implement the abstract method
     */
    private class qtChromeClient extends WebChromeClient{
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Log.d("QT_SDK_LOGS: ", "Chrome Msg:- " + message);
            qtLoader.setVisibility(View.GONE); // hiding the loader after getting message from the server
            // Confirming releases the page's alert call. Returning true means no dialog is shown.
            result.confirm();
            return true;
        }

        public void onProgressChanged(WebView view, int progress) {
            // A second place to hide the loader, besides onPageFinished.
            if(progress == 100) {
                qtLoader.setVisibility(View.GONE);
            }
        }
    }

}

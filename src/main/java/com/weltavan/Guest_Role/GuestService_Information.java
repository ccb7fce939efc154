/*
 * Shows the details of one guest vehicle service contract. Once the view exists, it sends the
 * contract number, VIN, coverage code and company ID from shared preferences to a web service. A
 * success reply loads the returned page into a WebView and reveals a PDF download row. Tapping
 * that row runs an AsyncTask, after a storage permission check on Android 6 and later, that
 * streams the PDF to external storage, shows a percentage in tvPDf and opens the file in a PDF
 * viewer. Other buttons switch to sibling guest fragments through the host drawer activity or
 * start an email or phone call, and the back key clears the back stack before choosing the next
 * screen from the stored isVcsUser flag.
 */
package com.weltavan.Guest_Role;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.weltavan.Navigation_Drawer.DashBoard_MyPCP;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.Network_Volley.AppSingleton;
import com.weltavan.Network_Volley.HttpStringRequest;
import com.weltavan.R;
import com.varunest.sparkbutton.SparkButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener: init_Widgets registers it on seven views and onClick dispatches
 * by view id.
 */
public class GuestService_Information extends Fragment implements View.OnClickListener {
    private ProgressDialog pDialog;
    SparkButton imgBtnProfile;
    SparkButton imgInformation, imgCar, imgLocation;
    String dest_file_path = "test.pdf";
    int downloadedSize = 0;
    float per = 0;
    ProgressBar progressBar;
    private WebView webView;
    private HttpStringRequest stringRequest;
    private String strHtml;
    /**
     * Set from download_url only in the success branch of the reply, the same branch that makes
     * the PDF row visible; until then it is null.
     */
    private String strPdf_URl;
    private String strImage;
    private ProgressBar progressBarPer;
    RelativeLayout rlPdf;
    ImageButton imgCall, imgEmail;
    TextView tvVin, tvPDf;
    ImageView imgCar_Parts;
    private SharedPreferences sharedPreferences;
    private JSONObject jsonObject;
    /**
     * Byte length the server reports for the PDF, written by the download task on its worker
     * thread and used there as the divisor for the percentage.
     */
    int totalsize;

    @SuppressWarnings("ConstantConditions")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.admin_information, container, false);
        // Prefs are loaded before init_Widgets because that method reads guestVinContract from
        // them to fill the VIN label.
        sharedPreferences = getActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        init_Widgets(view);
        return view;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The request is sent once per view creation, after init_Widgets has set the progressBar,
        // rlPdf and webView fields its callbacks use.
        services_Webservices("data");
    }

    @SuppressWarnings("ConstantConditions")
    private void init_Widgets(final View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.pbGuestLocation);
        webView = (WebView) view.findViewById(R.id.webview_AdminInform);
        imgBtnProfile = (SparkButton) view.findViewById(R.id.imgGuestProfile);
        imgInformation = (SparkButton) view.findViewById(R.id.imgGuestInformation);
        imgCar = (SparkButton) view.findViewById(R.id.imgBtnGuestCar);
        imgLocation = (SparkButton) view.findViewById(R.id.imgGuestLocation);
        imgCall = (ImageButton) view.findViewById(R.id.imgGuestCallinform);
        imgEmail = (ImageButton) view.findViewById(R.id.imgGuestEmail_Inform);
        imgCar_Parts = (ImageView) view.findViewById(R.id.imgGuestinform_Car);
        rlPdf = (RelativeLayout) view.findViewById(R.id.rl_GuestInform);
        tvVin = (TextView) view.findViewById(R.id.tvGuest_Vin_inform);
        tvPDf = (TextView) view.findViewById(R.id.tvPDf);
        // With the null default, a missing VIN gives setText(null), which shows an empty label.
        tvVin.setText(sharedPreferences.getString("guestVinContract", null));
        imgBtnProfile.setOnClickListener(this);
        imgCar.setOnClickListener(this);
        imgLocation.setOnClickListener(this);
        imgInformation.setOnClickListener(this);
        imgCall.setOnClickListener(this);
        imgEmail.setOnClickListener(this);
        // rlPdf only becomes visible after a success reply, so its click cannot start a download
        // before strPdf_URl is set.
        rlPdf.setOnClickListener(this);
    }

    private void services_Webservices(final String data) {
        HashMap<String, String> map = new HashMap<>();
        map.put("function", "singlevcscontract");
        map.put("ContractNo", sharedPreferences.getString("guestContract", null));
        map.put("VIN", sharedPreferences.getString("guestVinContract", null));
        map.put("CoverageCode", sharedPreferences.getString("coverageCode_guest", null));
        map.put("CompanyID", sharedPreferences.getString("CompanyID", null));
        map.put("os", "android");
        // isVcsUser is sent only when it is exactly "1"; any other stored value, or none, leaves
        // the key out of the map.
        if (sharedPreferences.getString("isVcsUser", null) != null &&
                sharedPreferences.getString("isVcsUser", null).equals("1")) {
            map.put("isVcsUser", sharedPreferences.getString("isVcsUser", null));
        }
        try {
            stringRequest = new HttpStringRequest("https://vehicle-services.example/mobile/webservices/final.php?version=9", map,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Hidden first so the spinner stops whatever the reply contains.
                            progressBar.setVisibility(View.GONE);
                            try {
                                jsonObject = new JSONObject(response);
                                Log.d("JSonREsponse", String.valueOf(jsonObject));
                                // success must be the integer 1; any other value shows the
                                // server's message text instead.
                                if (jsonObject.getInt("success") == 1) {
                                    strHtml = jsonObject.getString("html_pdf_page");
                                    strPdf_URl = jsonObject.getString("download_url");
                                    strImage = jsonObject.getString("car_image_url");
                                    rlPdf.setVisibility(View.VISIBLE);
                                    // The page is loaded last, so the three fields above are
                                    // already set when the user can see and tap the PDF row.
                                    setWebViewData(webView, jsonObject.getString("singlevcscontract_url"));
                                } else {
                                    Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG)
                                            .show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (NullPointerException e) {

                            }
                        }
                    }
                    , new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        progressBar.setVisibility(View.GONE);
                        String message = "MYPCP app encountered an internal error. Please try again.";
                        NetworkResponse networkResponse = error.networkResponse;
                        // Only failures without an HTTP response get a specific text; the class
                        // test is an exact match, so subclasses of TimeoutError or
                        // NoConnectionError keep the generic message.
                        if (networkResponse == null) {
                            if (error.getClass().equals(TimeoutError.class)) {
                                message = "Request timeout";
                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                message = "Failed to connect server";
                            }
                        }
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    } catch (NullPointerException e) {

                    }
                }
            });
            // Caching is off so each visit to this screen asks the server again.
            stringRequest.setShouldCache(false);
            // Arguments are the initial timeout in milliseconds (0), the maximum retry count (1)
            // and the default backoff multiplier.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    0,
                    1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // onDestroy cancels through stringRequest, so the field must hold this queued request.
            AppSingleton.getInstance().addToRequestQueue(stringRequest);
        } catch (NullPointerException e) {

        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebViewData(WebView webView, String url) {
        try {
            final WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every link is loaded inside this same WebView, and returning true stops the
                    // system from handing it to another app.
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                }
            });
            webView.loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling a Volley request stops its listeners from being called, so neither callback
        // above runs against a destroyed fragment.
        stringRequest.cancel();
        super.onDestroy();
    }

    @SuppressWarnings("ConstantConditions")
    private void finish_Fragment() {
        final FragmentManager fm = getActivity().getSupportFragmentManager();
        // popBackStack is asynchronous, so the count in the loop test does not shrink while
        // looping and one pop is queued per entry; with three entries, three pops are queued.
        for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
            fm.popBackStack();
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.imgGuestProfile:
                ((Drawer_MyPCP) getActivity()).getFragment(new GuestProfile_Detail(), -1);
                break;
            case R.id.imgBtnGuestCar:
                ((Drawer_MyPCP) getActivity()).getFragment(new GuestCar_Detail(), -1);
                break;
            case R.id.imgGuestLocation:
                ((Drawer_MyPCP) getActivity()).getFragment(new GuestLocation(), -1);
                break;
            case R.id.imgGuestEmail_Inform:
                // The message/rfc822 type narrows the chooser to email apps; the recipient is the
                // stored guestInq_Email and subject and body start empty.
                Intent email = new Intent(Intent.ACTION_SEND);
                email.setType("message/rfc822");
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{sharedPreferences
                        .getString("guestInq_Email", null)});
                email.putExtra(Intent.EXTRA_SUBJECT, "");
                email.putExtra(Intent.EXTRA_TEXT, "");

                try {
                    startActivity(Intent.createChooser(email, "Choose an email client"));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getActivity(), "No email client installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.imgGuestCallinform:
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + sharedPreferences.getString("guestInq_Phone", null)));
                // Without CALL_PHONE the permission is requested with code 212 and no call starts
                // on this tap.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE},
                            212);
                } else {
                    startActivity(callIntent);
                }
                break;
            case R.id.rl_GuestInform:
                tvPDf.setVisibility(View.VISIBLE);
                // Runtime permission checks exist only from API 23; older versions hold the
                // permission from install and start the download at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (getActivity().checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        try {
                            // A new task is created on each tap because an AsyncTask can run only
                            // once; errors inside doInBackground are caught there, so this catch
                            // sees only failures in starting it.
                            new DownloadFileFromURL().execute(strPdf_URl);
                        } catch (final Exception e) {
                            // onClick already runs on the UI thread, so runOnUiThread shows the
                            // toast right away.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Toast.makeText(getActivity(), "Unable to download vehicle customer services pdf file.", Toast.LENGTH_LONG).show();
                                    } catch (NullPointerException ee) {
                                    }
                                }
                            });
                        }
                    } else {
                        // Code 11 marks this as the storage request; when it is granted the
                        // download starts from onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                11);
                    }
                } else {
                    try {
                        new DownloadFileFromURL().execute(strPdf_URl);
                    } catch (final Exception e) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Toast.makeText(getActivity(), "Unable to download vehicle customer services pdf file.", Toast.LENGTH_LONG).show();
                                } catch (NullPointerException ee) {
                                }
                            }
                        });
                    }
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array means the permission dialog was interrupted, so nothing happens;
        // only the first entry is checked because each request here asks for a single permission.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            try {
                new DownloadFileFromURL().execute(strPdf_URl);
            } catch (final Exception e) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            Toast.makeText(getActivity(), "Unable to download vehicle customer services pdf file.", Toast.LENGTH_LONG).show();
                        } catch (NullPointerException ee) {
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The root view must be focusable in touch mode and hold focus, or it would not receive
        // the key events handled below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
                // Only ACTION_DOWN is handled, so one back press acts once instead of on both the
                // down and the up event.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // handle back button's click listener
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("GuestBack", true);
                        // commit writes synchronously, so the GuestBack flag is stored before the
                        // back stack is popped and the next fragment is shown.
                        editor.commit();
                        finish_Fragment();
                        // Users with isVcsUser equal to "1" go to the dashboard; everyone else
                        // goes to the contract screen.
                        if (sharedPreferences.getString("isVcsUser", null) != null &&
                                sharedPreferences.getString("isVcsUser", null).equals("1")) {
                            ((Drawer_MyPCP) getActivity()).getFragment(new DashBoard_MyPCP(), -2);
                        } else {
                            ((Drawer_MyPCP) getActivity()).getFragment(new GuestService_Contract(), -1);
                        }
                        // Returning true consumes the back key so the activity does not handle it
                        // too; any other key returns false and passes on.
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * An inner, non-static task: it reads the fragment's tvPDf, totalsize and getActivity(), so it
     * keeps a reference to the fragment while it runs.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        File file;
        private Uri path;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set again here because onRequestPermissionsResult starts the task without going
            // through onClick.
            tvPDf.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... f_url) {
            try {
                URL url = new URL(f_url[0]);
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("GET");
                c.setDoOutput(true);
                // Asks for an unencoded body, so getContentLength reports the same byte count the
                // loop reads.
                c.setRequestProperty("Accept-Encoding", "identity");
                c.connect();
                // getContentLength returns -1 when the server sends no length.
                totalsize = c.getContentLength();
                File tempPath = Environment.getExternalStorageDirectory();
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                // The yyyyMMdd_HHmmss timestamp gives each download its own name, so taps at least
                // a second apart do not overwrite an earlier file.
                file = new File(tempPath, "MYPCP" + timeStamp + ".pdf");
                // Output stream to write file
                FileOutputStream outputStream = new FileOutputStream(file);
                InputStream inputStream = c.getInputStream();

                byte[] buffer = new byte[1024];
                int len1 = 0;
                long totaldownload = 0;
                // read returns -1 at the end of the stream; each chunk is at most 1024 bytes.
                while ((len1 = inputStream.read(buffer)) != -1) {
                    totaldownload += len1;
                    // totaldownload is a long, so multiplying by 100 cannot overflow on large
                    // files. With totalsize 200000 and 50000 bytes read, this publishes
                    // (50000*100)/200000 = 25.
                    publishProgress(String.valueOf((int) (((totaldownload * 100) / totalsize))));
                    outputStream.write(buffer, 0, len1);
                }
                outputStream.flush();
                outputStream.close();
                inputStream.close();
            } catch (final Exception e) {
                Log.e("Error: ", String.valueOf(e.getMessage()));
                // A failure deletes the partial file and clears the field; onPostExecute reads a
                // null file as the signal that there is nothing to open.
                if (file != null) {
                    file.delete();
                    file = null;
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // Runs on the UI thread with the latest string passed to publishProgress.
            tvPDf.setText("Downloading " + progress[0] + "%");
        }

        @Override
        protected void onPostExecute(final String file_url) {
            // The text is reset before the label is hidden, so the next download starts from the
            // plain wording.
            tvPDf.setText("Downloading");
            tvPDf.setVisibility(View.GONE);
            // nothing to open when the download failed or the screen is no longer attached
            if (file == null || getActivity() == null) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                path = FileProvider.getUriForFile(getActivity(), "com.weltavan.provider", file);
            } else {
                path = Uri.fromFile(file);
            }
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(path, "application/pdf");
                // FLAG_GRANT_READ_URI_PERMISSION lets the receiving viewer read the content Uri
                // this app owns.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            } catch (Exception e) {
                Log.d("json pdf", e.getMessage());
                e.printStackTrace();
                Toast.makeText(getActivity(), "PDF Reader application is not installed in your device", Toast.LENGTH_LONG).show();
            }

        }
    }
}

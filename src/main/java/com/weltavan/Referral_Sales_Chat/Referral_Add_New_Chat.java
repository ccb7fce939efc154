/*
 * Lets the customer compose a new referral thread from a title, a detail text and an optional
 * photo, and posts it to the web service. Tapping save hides the keyboard, checks both fields and
 * picks the route by the bitmap field: null sends a plain form request through upload_Chat,
 * otherwise multipart_Volley sends the same form fields plus the JPEG bytes. The bitmap is filled
 * in onActivityResult from the camera or the gallery, chosen in getImage_Dialogue; when the camera
 * permission is missing, the camera path waits for it. On a success reply the fragment pops itself
 * off the back stack and sets Drawer_MyPCP.FRAGEMNT_TRANSCATION, which onResume also checks.
 */
package com.weltavan.Referral_Sales_Chat;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.weltavan.Navigation_Drawer.DataPart;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.Network_Volley.AppSingleton;
import com.weltavan.Network_Volley.HttpStringRequest;
import com.weltavan.Network_Volley.Multipart_Volley;
import com.weltavan.R;
import com.weltavan.Web_Services.isNetworkAvailable;
import com.varunest.sparkbutton.SparkButton;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// a new thread with the customer's sales person (Referral_ChatList's "+")
public class Referral_Add_New_Chat extends Fragment implements View.OnClickListener {

    /**
     * Error text that checkUserame shows under an empty title or detail field.
     */
    private static final String str_loginMsg = "Please type here";
    private static final String SERVICE_URL = "https://service-host.example/mobile/webservices/final.php?version=9";
    /**
     * Assigned in onCreateView; map_Key_Value reads the account and session values sent with every
     * request from it.
     */
    protected SharedPreferences sharedPreferences;
    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell a camera
     * thumbnail (1) from a gallery pick (2).
     */
    int camera_Capture = 1, gallery_Image = 2;
    /**
     * Image chosen for the thread; null means save sends text only. The success handlers of both
     * requests and the error handler of the plain one set it back to null.
     */
    Bitmap bitmap = null;
    SparkButton imgUpload;
    protected EditText etTitle, etDetail;
    ImageView imgShow;
    private Button saveChat;
    /**
     * Permission request code that onRequestPermissionsResult matches.
     */
    private static final int REQUEST_CAMERA = 323;
    TextInputLayout tilTitle, til_Detail;
    /**
     * Points at the spinner made by the most recent create_ProgressBar call; the response handlers
     * hide only that one.
     */
    private ProgressBar progressBar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_new_chat, container, false);
        // Mode 0 is Context.MODE_PRIVATE; any login value missing from this file is sent as null
        // by map_Key_Value.
        sharedPreferences = getActivity().getSharedPreferences("my_prefs", 0);
        init_UiWidgets(view);
        return view;
    }

    /**
     * Each call lays a new full-screen, centred layout with a fresh spinner over the activity's
     * content and repoints progressBar at that spinner; the handlers hide the spinner, but the
     * layout stays in the content view.
     */
    private void create_ProgressBar() {
        LinearLayout progressBarLayout = new LinearLayout(getActivity());
        progressBarLayout.setGravity(Gravity.CENTER);
        getActivity().addContentView(progressBarLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(getActivity());
        progressBarLayout.addView(progressBar);
    }

    private void init_UiWidgets(View view) {
        imgUpload = (SparkButton) view.findViewById(R.id.imgAddChatUpload);
        saveChat = (Button) view.findViewById(R.id.btnsaveChat);
        imgShow = (ImageView) view.findViewById(R.id.imgShow_Chat);
        etTitle = (EditText) view.findViewById(R.id.etAddChatTitle);
        etDetail = (EditText) view.findViewById(R.id.etAddChatDetail);
        tilTitle = (TextInputLayout) view.findViewById(R.id.tilAddnewChatTitle);
        til_Detail = (TextInputLayout) view.findViewById(R.id.tilAddnewChatDetail);

        // Both buttons are handled by onClick, which switches on the view id.
        saveChat.setOnClickListener(this);
        imgUpload.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnsaveChat:
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard before sending; when no view has focus, a null token is
                // passed.
                imm.hideSoftInputFromWindow((null == getActivity().getCurrentFocus()) ? null :
                        getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // Without a picked image the thread goes out as a plain form post; with one it
                // goes multipart so the JPEG is sent as well.
                if (bitmap == null) {
                    upload_Chat();
                } else {
                    multipart_Volley();
                }
                break;
            case R.id.imgAddChatUpload:
                getImage_Dialogue();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A successful save sets this flag to "Y" and pops the fragment; if the fragment resumes
        // while the flag is still "Y", it pops itself again and resets the flag to "n" so this
        // happens once.
        if (Drawer_MyPCP.FRAGEMNT_TRANSCATION.equals("Y")) {
            getActivity().getSupportFragmentManager().popBackStack();
            Drawer_MyPCP.FRAGEMNT_TRANSCATION = "n";
        }
    }

    /**
     * Form fields for the createnewreferralthread call. They are the body of the plain request and
     * the text part of the multipart one (getParams). Preference keys that were never stored go
     * out as null, and the title and detail are read from the fields when this is called.
     */
    protected HashMap<String, String> map_Key_Value() {
        HashMap<String, String> bodyParams = new HashMap<String, String>();
        bodyParams.put("function", "createnewreferralthread");
        bodyParams.put("ContractID", sharedPreferences.getString("contract_id", null));
        bodyParams.put("CustomerID", sharedPreferences.getString("customer_id", null));
        bodyParams.put("user_id", sharedPreferences.getString("user_id", null));
        bodyParams.put("question_title", etTitle.getText().toString());
        bodyParams.put("question", etDetail.getText().toString());
        bodyParams.put("os", "android");
        bodyParams.put("isVcsUser", sharedPreferences.getString("isVcsUser", null));
        bodyParams.put("auth_token", sharedPreferences.getString("auth_token", null));
        return bodyParams;
    }

    private void upload_Chat() {

        // Only this path checks connectivity; without a connection it returns before validating or
        // showing a spinner.
        if (!new isNetworkAvailable(getActivity()).isConnectivity()) {
            Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_LONG).show();
            return;
        }

        // The title is checked first, so if both fields are empty only the title shows an error
        // and takes focus.
        if (!checkUserame(etTitle, tilTitle, str_loginMsg)) {
            return;
        } else if (!checkUserame(etDetail, til_Detail, str_loginMsg)) {
            return;
        }

        // Hides the preview and the save button while the request is pending, so a second tap
        // cannot send it again; both handlers bring the button back.
        imgShow.setVisibility(View.GONE);
        create_ProgressBar();
        saveChat.setVisibility(View.GONE);
        HttpStringRequest request = new HttpStringRequest(SERVICE_URL, map_Key_Value(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The button is restored before parsing, so it comes back even when the reply is
                // not valid JSON.
                progressBar.setVisibility(View.GONE);
                saveChat.setVisibility(View.VISIBLE);
                bitmap = null;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    // success equal to 1 means the thread was created: the drawer flag is set and
                    // this screen is left. Any other value only shows the server message.
                    if (jsonObject.getInt("success") == 1) {
                        Drawer_MyPCP.FRAGEMNT_TRANSCATION = "Y";
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    return;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                try {
                    progressBar.setVisibility(View.GONE);
                    saveChat.setVisibility(View.VISIBLE);
                    bitmap = null;
                    String message = "MYPCP app encountered an internal error. Please try again.";
                    // Only errors with no HTTP response get their own text (timeout or no
                    // connection); an error that carried a response keeps the generic message.
                    if (e.networkResponse == null) {
                        if (e.getClass().equals(TimeoutError.class)) {
                            message = "Request timeout";
                        } else if (e.getClass().equals(NoConnectionError.class)) {
                            message = "Failed to connect server";
                        }
                    }
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                } catch (NullPointerException ex) {
                    return;
                }
            }
        });

        // Caching is off, so every save reaches the server.
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Goes on the app-wide Volley queue; Volley runs the listeners later on the main thread.
        AppSingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Sends the thread with the picked image as a multipart POST. It validates the same two fields
     * but does not check connectivity first.
     */
    private void multipart_Volley() {

        if (!checkUserame(etTitle, tilTitle, str_loginMsg)) {
            return;
        } else if (!checkUserame(etDetail, til_Detail, str_loginMsg)) {
            return;
        }
        create_ProgressBar();
        imgShow.setVisibility(View.GONE);
        saveChat.setVisibility(View.GONE);
        Multipart_Volley multipartRequest = new Multipart_Volley(Request.Method.POST, SERVICE_URL,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        progressBar.setVisibility(View.GONE);
                        saveChat.setVisibility(View.VISIBLE);
                        bitmap = null;
                        try {
                            // The raw response bytes are decoded with the platform default charset
                            // before parsing.
                            JSONObject jsonObject = new JSONObject(new String(response.data));
                            Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            if (jsonObject.getInt("success") == 1) {
                                Drawer_MyPCP.FRAGEMNT_TRANSCATION = "Y";
                                getActivity().getSupportFragmentManager().popBackStack();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            return;
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Unlike the plain path, this handler keeps bitmap and shows the preview
                        // again, so tapping save retries with the same image.
                        progressBar.setVisibility(View.GONE);
                        saveChat.setVisibility(View.VISIBLE);
                        imgShow.setVisibility(View.VISIBLE);
                        NetworkResponse networkResponse = error.networkResponse;
                        String message = "MYPCP app encountered an internal error. Please try again.";
                        if (networkResponse == null) {
                            if (error.getClass().equals(TimeoutError.class)) {
                                message = "Request timeout";
                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                message = "Failed to connect server";
                            }
                        } else {
                            try {
                                // For an HTTP error reply, the body must be JSON with both status
                                // and message, or the JSONException leaves the generic text.
                                // Example: a 401 whose message is "Session expired." shows
                                // "Session expired. Please login again". Codes other than 404,
                                // 401, 400 and 500 keep the generic text.
                                JSONObject response = new JSONObject(new String(networkResponse.data));
                                response.getString("status");
                                String message1 = response.getString("message");
                                if (networkResponse.statusCode == 404) {
                                    message = "Resource not found";
                                } else if (networkResponse.statusCode == 401) {
                                    message = message1 + " Please login again";
                                } else if (networkResponse.statusCode == 400) {
                                    message = message1 + " Check your inputs";
                                } else if (networkResponse.statusCode == 500) {
                                    message = message1 + " Something is getting wrong";
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Skips the toast when the fragment is no longer attached.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        }
                        error.printStackTrace();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                // The text parts are the same fields the plain request sends.
                return map_Key_Value();
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                // One file part named uploadimg, holding the bitmap as compressed by
                // imgConvert_ToBase64.
                params.put("uploadimg", new DataPart("file_avatar.jpg", imgConvert_ToBase64(), "image/jpeg"));
                return params;
            }
        };

        multipartRequest.setShouldCache(false);
        // 30 s per attempt with Volley's default single retry and a backoff multiplier of 1, so
        // the retry waits up to 60 s.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance().addToRequestQueue(multipartRequest);
    }

    /**
     * Whitespace-only input counts as empty. On failure it sets the error on the wrapping layout
     * and moves focus and the keyboard to the field. On success it clears the error and its space.
     */
    private boolean checkUserame(EditText userame, TextInputLayout til, String str_login) {
        if (userame.getText().toString().trim().isEmpty()) {
            til.setError(str_login);
            requestFocus(userame);
            return false;
        } else {
            til.setErrorEnabled(false);
        }
        return true;
    }

    private void requestFocus(EditText editText) {
        // Forces the keyboard open only when the field actually accepted focus.
        if (editText.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Offers camera or gallery; each choice ends in onActivityResult with its own request code.
     */
    private void getImage_Dialogue() {

        final CharSequence[] chars = {"Camera", "Gallery"};
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);

        builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setItems(chars, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Matches by label, so these string literals must stay in step with the chars
                // array.
                if (chars[which].equals("Camera")) {

                    // True means the permission was missing and has just been requested; the
                    // camera is then started from onRequestPermissionsResult instead.
                    if (verifyCameraPermissions(getActivity()))
                        return;
                    takePhoto_Intent();

                } else if (chars[which].equals("Gallery")) {

                    // Below API 19 a chooser over a generic openable image request is shown; from
                    // 19 on, the media store image picker is used. Both return a content Uri
                    // through data.getData().
                    if (Build.VERSION.SDK_INT < 19) {
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        try {
                            startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), gallery_Image);
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(getActivity(), "Please install a File Manager.", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(photoPickerIntent, gallery_Image);
                    }
                }
            }

        });

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialogue_titleview, null);
        builder.setCustomTitle(view);
        TextView tvDialogueTitle = (TextView) view.findViewById(R.id.tvDialogueTitle);
        tvDialogueTitle.setText("Take Picture");
        getActivity().getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_slide;
        builder.show();
    }

    private void takePhoto_Intent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cameraIntent, camera_Capture);
    }

    /**
     * Returns true when CAMERA is not yet granted, after requesting it through the fragment so
     * that the answer reaches this fragment's onRequestPermissionsResult.
     */
    private boolean verifyCameraPermissions(FragmentActivity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA) {
            // An empty result array, as when the request is interrupted, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto_Intent();
            } else {
                Toast.makeText(getActivity(), "Permission denied using camera", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /* compresses the bitmap to JPEG bytes*/
    private byte[] imgConvert_ToBase64() {
        try {
            ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
            // JPEG at quality 70. With bitmap null this call throws, and null is returned.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayBitmapStream);
            return byteArrayBitmapStream.toByteArray();
        } catch (NullPointerException e) {
            return null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; a cancelled pick leaves bitmap and the preview as they were.
        if (resultCode == -1) {
            try {
                imgShow.setVisibility(View.VISIBLE);
                if (requestCode == camera_Capture) {
                    // When no output Uri is given, the camera app returns only a small thumbnail
                    // bitmap in the "data" extra.
                    bitmap = (Bitmap) data.getExtras().get("data");
                } else if (requestCode == gallery_Image) {
                    Uri imgUri = data.getData();
                    // Decodes the full image through the content resolver. A read failure is
                    // caught below and leaves bitmap unchanged, though the preview has already
                    // been made visible.
                    bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imgUri);
                }
                imgShow.setImageBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}

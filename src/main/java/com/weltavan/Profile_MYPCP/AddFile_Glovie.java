/*
 * Lets the user enter a title and description, attach photos from the camera or a gallery picker,
 * and send everything to a web service. When Glovie.editOrNot is false, onCreateView fills the
 * fields and image list from SharedPreferences and Glovie.arrays, and mapValues sends the edit
 * function with the stored glovie_id. Otherwise it sends the save function. arrMap is the list
 * shared with the horizontal RecyclerView adapter. Prefilled entries hold URLs and entries added
 * here hold local file paths. On save, a multipart upload is used only when at least one local
 * path is present. A server success value of 1 pops the back stack.
 */
package com.weltavan.Profile_MYPCP;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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
import com.weltavan.Adaptor_MYPCP.Horizontal_RecycleAdaptor;
import com.weltavan.Navigation_Drawer.DataPart;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.Network_Volley.AppSingleton;
import com.weltavan.Network_Volley.HttpStringRequest;
import com.weltavan.Network_Volley.Multipart_Volley;
import com.weltavan.R;
import com.weltavan.Web_Services.isNetworkAvailable;
import com.sangcomz.fishbun.FishBun;
import com.sangcomz.fishbun.adapter.image.impl.PicassoAdapter;
import com.varunest.sparkbutton.SparkButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFile_Glovie extends Fragment implements View.OnClickListener{

    /**
     * Set by setImageUri before the camera intent starts, and read back in onActivityResult to
     * rescan the captured file into the media store.
     */
    private static File file;                                     //Using for taking picture string variable
    /**
     * Both permissions are requested together whenever WRITE_EXTERNAL_STORAGE alone is found not
     * granted.
     */
    private static String[] PERMISSIONS_STORAGE = { Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String str_LoginMsg="Please type here";            //text for error message
    /**
     * Absolute path of the pending camera output file; after a successful capture it becomes the
     * glovie_img of a new arrMap entry.
     */
    private static String imgPath;                                          //Storing image path from device string varibale
    private static final int REQUEST_CAMERA = 323;                          //Request code for camera permission
    /**
     * Both permission request codes are matched in onRequestPermissionsResult to continue the
     * camera permission chain.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 121;                //Request code for storage permission


    LinearLayoutManager layoutManager;

    /**
     * Holds one decoded image at a time: getByteData decodes a file into it right before
     * imgConvert_ToBase64 compresses it, and widgtesGone_Show clears it.
     */
    private Bitmap bitmap=null;                                            //Using for API file upload
    private JSONObject jsonObject;
    private int success;
    /**
     * Image strings read from the stored JSON in edit mode, handed to the adapter together with
     * arrMap.
     */
    private ArrayList<String>path;
    ArrayList<String>atrArr;

    /**
     * Each entry has glovie_img (a URL starting with "http" for existing images, a local path for
     * new ones) and glovie_doc_id ("2" for entries added in this fragment).
     */
    ArrayList<HashMap<String, String>>arrMap;

    SharedPreferences sharedPreferences;
    private ArrayList<String> arrayList;

    /**
     * Request code for the camera intent, compared in onActivityResult; must differ from the
     * gallery code 27.
     */
    private int CAPTURE_CAMERA=1;                                   //Request code for camera capture
    private HttpStringRequest stringRequest;

    /**
     * Replaced by a new bar on every create_ProgressBar call, so widgtesGone_Show hides only the
     * most recent one.
     */
    public static ProgressBar progressBar;
    public static RecyclerView recyclerView;
    public static Horizontal_RecycleAdaptor horizontalRecycleAdaptor;
    /**
     * Reset to empty on each view creation and sent as glovie_doc_id in edit requests by
     * mapValues.
     */
    public  static String strDelete_Image="";
    ImageView imghorizontal;

    //UI reference
    TextInputLayout tilTitle,tilDesc;
    ImageView imageView;
    SparkButton imgBtnUpload,imgBtnSave,imgBtnCancel;
    EditText etTitle,etDesc;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Preferences are loaded before setPrefsData runs, since it reads Title, Description and
        // doc_array from them.
        View view=inflater.inflate(R.layout.addfile_glovie,container,false);
        sharedPreferences=getActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);

        // Widgets must be bound before setPrefsData writes into etTitle and etDesc, and the lists
        // must exist before it appends to them.
        initWidgtes(view);
        atrArr=new ArrayList<>();
        path=new ArrayList<>();
        arrayList=new ArrayList<>();
        arrMap=new ArrayList<>();
        strDelete_Image="";



        // Edit mode: prefill from stored data, set uploadImages, and clear isPics until a new
        // photo is added in onActivityResult.
        if (!Glovie.editOrNot){
            setPrefsData();
            Glovie.uploadImages=true;
            Glovie.isPics=false;
        }
        return view;
    }

    //Setting up preference data
    private void setPrefsData(){
        // A NullPointerException anywhere here, for example when Glovie.arrays is null, silently
        // skips the prefill, leaving the recycler to be set up by onViewCreated.
        try {

            etTitle.setText(sharedPreferences.getString("Title",null));
            etDesc.setText(sharedPreferences.getString("Description",null));


            // doc_array (default 0) selects which JSONArray in Glovie.arrays holds this record's
            // images. An element missing glovie_doc_id has already added its glovie_img to path,
            // so path and arrMap can end up with different lengths.
            JSONArray arrJSon = Glovie.arrays.get(sharedPreferences.getInt("doc_array", 0));
            for (int i = 0; i < arrJSon.length(); i++) {
                try {
                    JSONObject jsonObject=arrJSon.getJSONObject(i);
                    path.add(jsonObject.getString("glovie_img"));
                    HashMap<String, String> hashMap=new HashMap<>();
                    hashMap.put("glovie_doc_id",jsonObject.getString("glovie_doc_id"));
                    hashMap.put("glovie_img",jsonObject.getString("glovie_img"));
                    arrMap.add(hashMap);

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }set_Recyler_View();

        }catch (NullPointerException e){

        }
    }

    /**
     * Binds the views, stores the RecyclerView in the static field, and routes clicks on all three
     * buttons to onClick.
     */
    private void initWidgtes(View view) {
        imgBtnUpload=(SparkButton)view.findViewById(R.id.imgBtnUpload);
        imgBtnSave=(SparkButton)view.findViewById(R.id.imgBtnSave);
        imgBtnCancel=(SparkButton)view.findViewById(R.id.imgBtnCancel);
        imageView=(ImageView)view.findViewById(R.id.imageView15);
        recyclerView=(RecyclerView)view.findViewById(R.id.recyclerview);
        etTitle=(EditText)view.findViewById(R.id.et_TitleAdd);
        etDesc=(EditText)view.findViewById(R.id.et_TitleDesc);
        tilTitle=(TextInputLayout)view.findViewById(R.id.input_Title_add);
        tilDesc=(TextInputLayout)view.findViewById(R.id.input_Title_Desc);


        //clicklistener
        imgBtnUpload.setOnClickListener(this);
        imgBtnSave.setOnClickListener(this);
        imgBtnCancel.setOnClickListener(this);
    }

    /**
     * Builds a fresh adapter over the same path and arrMap lists; in edit mode this replaces the
     * one created in setPrefsData, and this newer one is what onActivityResult notifies.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        set_Recyler_View();


    }

    /**
     * Adds a new full-screen, centred layout holding a spinner to the activity's content each time
     * it is called; earlier layouts stay attached.
     */
    private void create_ProgressBar(){
        LinearLayout layout=new LinearLayout(getActivity());
        layout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        getActivity().addContentView(layout, params2);
        progressBar=new ProgressBar(getActivity());
        layout.addView(progressBar);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

            // In edit mode, uploadImages is cleared before the picker dialog opens.
            case R.id.imgBtnUpload:
                if (!Glovie.editOrNot){
                    Glovie.uploadImages=false;
                }   getImageFrom_Gallery();

                break;

            // The keyboard is hidden first so the progress bar and toasts are visible.
            case R.id.imgBtnSave:

                InputMethodManager inputMethodManager=(InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                // Chooses the request type. With no images, or only URL entries, the form request
                // is sent; any local path forces multipart. Example: [URL,
                // "/storage/.../image1.jpg"] gives array size 1, so multipart_Volley runs. The
                // collected array is only tested for emptiness.
                if (arrMap.isEmpty()){
                    Upload_Appointment();
                }else {

                    ArrayList<HashMap<String,String>>array=new ArrayList<>();

                    for (int i=0;i<arrMap.size();i++){
                        HashMap<String,String>hashMap=arrMap.get(i);

                     if (!hashMap.get("glovie_img").startsWith("http")){

                         HashMap<String, String> hashMap1=new HashMap<>();
                         hashMap1.put("gloviemg",hashMap.get("glovie_img"));
                         hashMap1.put("lk",hashMap.get("glovie_doc_id"));
                         array.add(hashMap1);


                        }
                    }
                    if (array.isEmpty()){
                        Upload_Appointment();
                    }else
                        multipart_Volley();
                }

                break;



            // Cancel hands a new Your_Profile fragment to the hosting Drawer_MyPCP activity with
            // -1 as its second argument.
            case R.id.imgBtnCancel:
                ((Drawer_MyPCP)getActivity()).getFragment(new Your_Profile(),-1);
                break;
        }
    }

    /**
     * Sends the text fields without images. The order is: connectivity check, then field
     * validation, then the progress UI, then the request.
     */
    public void Upload_Appointment(){
        isNetworkAvailable isNetworkAvailable=new isNetworkAvailable(getActivity());

        if (!isNetworkAvailable.isConnectivity()){
            Toast.makeText(getActivity(),"No internet connection",Toast.LENGTH_LONG).show();
            // progressBar is null until create_ProgressBar has run once, so it is guarded here.
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            return;
        }
        // Title is validated before description; the first empty field gets the error and focus,
        // and the other is not checked.
        if (!checkUserame(etTitle,tilTitle,str_LoginMsg))
            return;
        if (!checkUserame(etDesc,tilDesc,str_LoginMsg))
            return;
        // The buttons stay hidden until a callback calls widgtesGone_Show, so Save cannot be
        // pressed again mid-request.
        create_ProgressBar();
        imgBtnUpload.setVisibility(View.GONE);
        imgBtnCancel.setVisibility(View.GONE);
        imgBtnSave.setVisibility(View.GONE);

        String strURL= "https://autocare-api.example/mobile/webservices/final.php?version=9";
         // mapValues is evaluated now, so the parameters reflect the field contents at the moment
         // Save was pressed.
         stringRequest=new HttpStringRequest(strURL, mapValues(), new Response.Listener<String>(){

            @Override
            public void onResponse(String response) {
                widgtesGone_Show();
                try {

                    jsonObject=new JSONObject(response);
                    Log.d("JSonREsponse",String.valueOf(jsonObject));
                    // Only success equal to 1 closes the screen; any other value just shows the
                    // server message. A missing key or malformed body is only logged, and a
                    // NullPointerException (for example after detaching) is swallowed.
                    if (jsonObject.getInt("success")==1){
                        getActivity().getSupportFragmentManager().popBackStack();
                        Toast.makeText(getActivity(),jsonObject.getString("message"),Toast.LENGTH_LONG).show();
                    }else {

                        Toast.makeText(getActivity(),jsonObject.getString("message"),Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }catch (NullPointerException e){

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    widgtesGone_Show();
                    String missage;
                    // Without a server response the message is chosen by exact error class, so
                    // subclasses of TimeoutError or NoConnectionError fall through to the generic
                    // text.
                    if (error.networkResponse == null) {
                        if (error.getClass().equals(TimeoutError.class)) {
                            // Show timeout error message
                            missage = "Request timeout";
                        }else if (error.getClass().equals(NoConnectionError.class)){
                            missage="Failed to connect server";
                        }else
                            missage="Acme app encountered an internal error. Please try again.";



                    } else {


                        missage="Acme app encountered an internal error. Please try again.";
                    }
                    // A duration of 1 is the value of Toast.LENGTH_LONG.
                    Toast.makeText(getActivity(), missage, 1).show();
                }catch (NullPointerException e){

                }
            }
        });
        // Responses are not cached, so each save reaches the server.
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The request goes to the application-wide queue held by AppSingleton.
        AppSingleton.getInstance().addToRequestQueue(stringRequest);

    }


    /**
     * Sends the same text fields plus every locally added image as a multipart POST; validation
     * and the progress UI match Upload_Appointment.
     */
    private void multipart_Volley(){

        if (!checkUserame(etTitle,tilTitle,str_LoginMsg))
            return;
        if (!checkUserame(etDesc,tilDesc,str_LoginMsg))
            return;
        create_ProgressBar();
        imgBtnUpload.setVisibility(View.GONE);
        imgBtnCancel.setVisibility(View.GONE);
        imgBtnSave.setVisibility(View.GONE);

        String strURL= "https://autocare-api.example/mobile/webservices/final.php?version=9";
        Multipart_Volley multipartVolley=new Multipart_Volley(Request.Method.POST, strURL, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                widgtesGone_Show();
                // The body bytes are decoded with the platform default charset before JSON
                // parsing.
                String jsonResponce=new String(response.data);
                Log.d("jsonRespone",jsonResponce);
                try {
                    JSONObject jsonObject=new JSONObject(jsonResponce);
                    success=jsonObject.getInt("success");
                    if (success==1){
                        getActivity().getSupportFragmentManager().popBackStack();
                        Toast.makeText(getActivity(),jsonObject.getString("message"),Toast.LENGTH_LONG).show();
                    }else {

                        Toast.makeText(getActivity(),jsonObject.getString("message"),Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Log.d("json",e.getMessage());
                    e.printStackTrace();
                }catch (NullPointerException e){
                    Log.d("Null","App Crashed");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String missage;
               try {
                   widgtesGone_Show();

                   // No response: classified by exact error class as in Upload_Appointment.
                   if (error.networkResponse == null) {
                       if (error.getClass().equals(TimeoutError.class)) {
                           // Show timeout error message
                           missage = "Request timeout";
                       }else if (error.getClass().equals(NoConnectionError.class)){
                           missage="Failed to connect server";
                       }else
                           missage="Acme app encountered an internal error. Please try again.";



                   } else {
                        // With a response, the body must be JSON holding status and message.
                        // Otherwise a JSONException skips the toast and is only printed.
                        String result=new String(error.networkResponse.data);
                       JSONObject errorObject=new JSONObject(result);
                       errorObject.getString("status");
                       String message=errorObject.getString("message");


                       // Maps the HTTP status to a message. 404 uses fixed text; 401, 400 and 500
                       // append a hint to the server message, so 401 with "Token expired" shows
                       // "Token expired Please login again". Other codes get the generic text.
                       switch (String.valueOf(error.networkResponse.statusCode)){

                           case "404":
                               missage="Resource not found";
                               break;
                           case "401":
                               missage=message+" Please login again";
                               break;
                           case "400":
                               missage=message+" Check your inputs";
                               break;
                           case "500":
                               missage=message+" Something is getting wrong";
                               break;
                           default:
                               missage="Acme app encountered an internal error. Please try again.";
                       }

                    }
                   Toast.makeText(getActivity(), missage, 1).show();
                   error.printStackTrace();
               }catch (JSONException e){
                   e.printStackTrace();
               }
               catch (NullPointerException e){

               }
            }
        })
        {


            // The same form fields as the plain request, built by mapValues when Volley asks for
            // them.
            @Override
            protected Map<String, String> getParams() {
                return mapValues();
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String,DataPart>map=new HashMap<>();

                for (int i=0;i<arrMap.size();i++) {
                    HashMap<String,String>hashMap=arrMap.get(i);
                    if (!hashMap.get("glovie_img").startsWith("http")) {
                        bitmap= BitmapFactory.decodeFile(hashMap.get("glovie_img"));
                        map.put("uploadimg_" + i, new DataPart(hashMap.get("glovie_img"), imgConvert_ToBase64(), "image/jpeg"));
                    }
                }
                return map;
            }
        };
        multipartVolley.setShouldCache(false);
        // 30 second initial timeout with Volley's default retry count and backoff.
        multipartVolley.setRetryPolicy(new DefaultRetryPolicy(30*1000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance().addToRequestQueue(multipartVolley);
    }

    /**
     * Builds the form fields shared by both request types. In edit mode the function is
     * customerglovieedit with the stored glovie_id and strDelete_Image; otherwise it is
     * customergloviesave. NoImages counts every arrMap entry, URLs included, and is omitted when
     * the list is empty. Missing preferences are sent as null values.
     */
    private HashMap<String, String> mapValues() {

        HashMap<String, String> map = new HashMap<>();
        map.put("api_token", "YOUR_API_TOKEN");
        if (!Glovie.editOrNot){
            map.put("function", "customerglovieedit");
            map.put("glovie_id",sharedPreferences.getString("glovie_id",null));
            map.put("glovie_doc_id",strDelete_Image);
            if (!arrMap.isEmpty()){
                map.put("NoImages",String.valueOf(arrMap.size()));
            }
        }else {
            map.put("function", "customergloviesave");
            if (!arrMap.isEmpty()){
                map.put("NoImages",String.valueOf(arrMap.size()));
            }
        }



        map.put("Title", etTitle.getText().toString());
        map.put("Description",etDesc.getText().toString());
        map.put("ContractID", sharedPreferences.getString("contract_id", null));
        map.put("CustomerID", sharedPreferences.getString("customer_id", null));
        map.put("user_id", sharedPreferences.getString("user_id", null));
        map.put("os", "android");
        map.put("isVcsUser", sharedPreferences.getString("isVcsUser", null));
        map.put("auth_token", sharedPreferences.getString("auth_token", null));

        return map;
    }
    /**
     * Restores the buttons after either callback. It needs create_ProgressBar to have run first,
     * since it hides progressBar unconditionally.
     */
    private void widgtesGone_Show(){
        progressBar.setVisibility(View.GONE);
        imgBtnUpload.setVisibility(View.VISIBLE);
        imgBtnCancel.setVisibility(View.VISIBLE);
        imgBtnSave.setVisibility(View.VISIBLE);
        bitmap = null;
    }

    /**
     * Repeats the validation and progress-UI steps that start both upload methods, without sending
     * anything.
     */
    private void check_Input() {
        if (!checkUserame(etTitle,tilTitle,str_LoginMsg))
            return;
        if (!checkUserame(etDesc,tilDesc,str_LoginMsg))
            return;
        create_ProgressBar();
        imgBtnUpload.setVisibility(View.GONE);
        imgBtnCancel.setVisibility(View.GONE);
        imgBtnSave.setVisibility(View.GONE);
    }


    /**
     * Whitespace-only text counts as empty. A failing field gets the error message and focus; a
     * passing field has its error display turned off.
     */
    private boolean checkUserame(EditText userId, TextInputLayout input, String errorMessage) {
        if (userId.getText().toString().trim().isEmpty()) {
            input.setError(errorMessage);
            requestFocus(userId);
            return false;
        } else {
            input.setErrorEnabled(false);
        }
        return true;
    }
    /**
     * The keyboard is forced visible only when the field actually accepted focus.
     */
    private void requestFocus(EditText view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Returns the raw JPEG bytes of bitmap at quality 70 (no Base64 step), or null when bitmap is
     * null and the NullPointerException is caught.
     */
    private byte[] imgConvert_ToBase64() {

        try {


            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream);
            byte[] imageBytes = byteArrayOutputStream.toByteArray();

            return imageBytes;

        }catch (NullPointerException e){
            Log.d("json","bitmap Null schedule appoint");
        }
        return null;
    }

    //Retrieve photo from cemera or gallery
    private void getImageFrom_Gallery() {

        // Camera first requests storage, then camera permission, returning after each request is
        // issued; onRequestPermissionsResult carries the chain on. Gallery opens the FishBun
        // album, whose result is read in onActivityResult under request code 27.
        final CharSequence[] items = { "Camera" , "Gallery" };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        LayoutInflater layoutInflater=getActivity().getLayoutInflater();
        View view=layoutInflater.inflate(R.layout.dialogue_titleview,null);
        builder.setCustomTitle(view);
        final TextView textView=(TextView)view.findViewById(R.id.tvDialogueTitle);
        textView.setText("Take Picture");
        builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });




        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                    if (items[item].equals("Camera")) {
                        if (verifyStoragePermissions(getActivity()))
                            return;
                        if (verifyCameraPermissions(getActivity()))
                            return;
                        takePhoto_Intent();
                    } else if (items[item].equals("Gallery")) {

                            FishBun.with(AddFile_Glovie.this)
                                    .setImageAdapter(new PicassoAdapter())
                                    .setCamera(true)
                                    .setAlbumSpanCount(2, 4)
                                    .textOnImagesSelectionLimitReached("You can only send 10 photos at a time.")
                                    .startAlbum();


                    }


            }
        });
        // The animation style is set on the activity window's attributes just before the dialog is
        // shown.
        getActivity().getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_slide;
        builder.show();
    }


    /**
     * setImageUri runs first so file and imgPath point at the target before the camera app writes
     * to the returned URI.
     */
    private void takePhoto_Intent() {
        Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,setImageUri());
        startActivityForResult(intent,CAPTURE_CAMERA);
    }

    /**
     * Returns true when a request was issued, telling the caller to stop and wait for
     * onRequestPermissionsResult. Only the write permission is checked, but both are requested.
     */
    public boolean verifyStoragePermissions(Activity activity) {

        int permission = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );

            return true;
        }
        return false;
    }

    /**
     * Same contract as verifyStoragePermissions: true means a request for CAMERA is pending.
     */
    private boolean verifyCameraPermissions(FragmentActivity activity) {
        int permission = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.CAMERA);

        if (permission != PackageManager.PERMISSION_GRANTED) {

            requestPermissions(
                    new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA
            );

            return true;

        }
        return false;
    }


    /**
     * Only the first grant result is read. A storage grant moves on to the camera check, a camera
     * grant launches the capture, and a denial shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode==REQUEST_EXTERNAL_STORAGE){

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                verifyCameraPermissions(getActivity());
            } else{
                Toast.makeText(getActivity(),"Permission denied to take photo",Toast.LENGTH_SHORT).show();
            }
        } else if(requestCode==REQUEST_CAMERA){
            if (grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){

                takePhoto_Intent();
            }
            else {
                Toast.makeText(getActivity(),"Permission denied using camera",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Creates a file named "image" plus the current epoch milliseconds plus ".jpg" under DCIM on
     * external storage, and exposes it through FileProvider. getUriForFile throws
     * IllegalArgumentException if the path is outside the provider's configured roots.
     */
    private Uri setImageUri() {
        String fileNamePlaceHolder="image";
        file=new File(Environment.getExternalStorageDirectory()+"/DCIM/",fileNamePlaceHolder+new Date().getTime()+".jpg");
        Uri imgUri= FileProvider.getUriForFile(getActivity(),"com.weltavan.provider",file);
        imgPath=file.getAbsolutePath();
        return imgUri;

    }


    /**
     * Looks up the DATA column for a content URI and returns the first row's file path. An empty
     * cursor makes getString throw, because moveToFirst's result is not checked.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor =  getActivity().managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }
    /**
     * Only RESULT_OK results add images; anything else is logged and handed to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (resultCode==Activity.RESULT_OK)

        {   if (requestCode==27){
            Glovie.isPics=true;
            arrayList=new ArrayList<>();
            arrayList=data.getStringArrayListExtra("intent_path");
            ArrayList<Uri> array=data.getParcelableArrayListExtra("intent_path");
            Log.d("json on activity", arrayList.toString());

            for (int i=0;i<array.size();i++){
                Log.d("json path",getRealPathFromURI(array.get(i)));
                HashMap<String, String> hashMap=new HashMap<>();
                hashMap.put("glovie_img",getRealPathFromURI(array.get(i)));
                hashMap.put("glovie_doc_id","2");
                arrMap.add(hashMap);
                // horizontalRecycleAdaptor is the adapter most recently built by set_Recyler_View,
                // which shares arrMap, so the new entry becomes visible.
                horizontalRecycleAdaptor.notifyDataSetChanged();
            }
            // Clearing the recycled view pool stops reused item views from showing stale images.
            recyclerView.getRecycledViewPool().clear();

        } else if (requestCode==CAPTURE_CAMERA){
            // Camera result: imgPath was set by setImageUri before the capture started.
            Glovie.isPics=true;

            // Rescans the new photo so it appears in the media store.
            refreshGallery(file);
            HashMap<String, String> hashMap=new HashMap<>();
            hashMap.put("glovie_img",imgPath);
            hashMap.put("glovie_doc_id","2");

            arrMap.add(hashMap);
            horizontalRecycleAdaptor.notifyDataSetChanged();

        }
        }else {
            Log.d("json else onactivity",String.valueOf(resultCode));
            super.onActivityResult(requestCode, resultCode, data);
        }

    }


    /**
     * The adapter receives the path and arrMap lists themselves, so later additions to arrMap
     * appear after notifyDataSetChanged. The layout scrolls horizontally, with SlideInUpAnimator
     * for item animations.
     */
    public void set_Recyler_View(){
        horizontalRecycleAdaptor=new Horizontal_RecycleAdaptor(getActivity(),path,arrMap);
        layoutManager=new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new SlideInUpAnimator());
        recyclerView.setAdapter(horizontalRecycleAdaptor);
    }
    /**
     * From KitKat on, only the single file is scanned; older versions broadcast MEDIA_MOUNTED for
     * the whole external storage.
     */
    public void refreshGallery(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            Intent mediaScanIntent = new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            getActivity().sendBroadcast(mediaScanIntent);
        } else {
            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }

    /**
     * The root view must be focusable and focused to receive key events. Back is handled on
     * ACTION_DOWN only, so one press pops once. It also clears uploadImages and consumes the
     * event.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if( event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK )
                {
                    Glovie.uploadImages=false;
                    getActivity().getSupportFragmentManager().popBackStack();
                    return true;
                }
                return false;

            }
        });
    }
}

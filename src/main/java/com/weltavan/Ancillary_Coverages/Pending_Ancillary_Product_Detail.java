/*
 * Shows one pending inspection order and lets the user photograph the vehicle, then continue with
 * it, email the customer a link, or decline it. Each server call gets its parameters from
 * getHashmap_Values, which also records the request kind in strData. It goes out through
 * Json_Response with this fragment as the Json_Callback, and update_Response switches on strData
 * to handle the reply. The first "data" load fills the text views and passes the order JSON to
 * Pending_Data_Prefs. The inspection bitmap comes either from a camera shot in onActivityResult or
 * from the order's stored image, and Continue and Send both wait for it. Order and user IDs are
 * read from the "my_prefs" SharedPreferences.
 */
package com.weltavan.Ancillary_Coverages;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.weltavan.Guest_Role.Guest_More_Products;
import com.weltavan.Guest_Role.Guest_Plan_Detail_Customize;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.Network_Volley.Json_Callback;
import com.weltavan.Network_Volley.Json_Response;
import com.weltavan.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.varunest.sparkbutton.SparkButton;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class Pending_Ancillary_Product_Detail extends Fragment implements Json_Callback, View.OnClickListener {

    private Json_Callback json_callback;
    private View view;
    private SharedPreferences sharedPreferences;

    private ProgressBar pbLoadMore;

    private TextView tvVin, tvmakeModel_Year, tvEmail, tvPhone, tvMileage, tvPurchaseDate, tvInserviceDate, tvPlan, tvPrice;
    private SparkButton btnImg;
    private ImageView imgShow;
    private Button btnContinues, btnSendLink, btnDecline;

    private String strData, strEmail;
    private JSONObject jsonObject;
    /**
     * Set when onCreateView hands back the already inflated view. In that case onActivityCreated
     * skips the reload and the widgets keep what they showed.
     */
    boolean isView = false;

    /**
     * Request code given to startActivityForResult. onActivityResult compares against
     * camera_Capture instead, so the two values must stay equal (both 1).
     */
    private int CAPTURE_CAMERA = 1;
    private Uri photoURI;
    private File file;
    /**
     * Image uploaded by Continue or Send. It stays null until a camera photo is decoded or the
     * order's stored image has loaded, and both buttons stop with a toast while it is null.
     */
    private Bitmap bitmap = null;
    int camera_Capture=1;
    /**
     * Absolute path of the file the camera writes into. setImageUri sets it before the camera
     * starts, and onActivityResult decodes it afterwards.
     */
    private  String imgPath;

    ArrayList<HashMap<String, String>> listPending_Ancillary;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in a field and reused, so widgets and prefs are set up only on
        // the first call.
        if (view == null) {
            view = inflater.inflate(R.layout.pending_ancillary_product_detail, container, false);
            sharedPreferences = getActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
            init_Widgets(view);
        } else {
            isView = true;
        }
        return view;
    }

    private void init_Widgets(View view) {
        pbLoadMore = view.findViewById(R.id.pb_pending_ancillary_detail);
        tvVin = view.findViewById(R.id.tvpending_ancillary_detail_VIN);
        tvmakeModel_Year = view.findViewById(R.id.tvpending_ancillary_detail_Make);
        tvEmail = view.findViewById(R.id.tvpending_ancillary_detail_Email);
        tvPhone = view.findViewById(R.id.tvpending_ancillary_detail_Phone);
        tvMileage = view.findViewById(R.id.tvpending_ancillary_detail_Mileage);
        tvPurchaseDate = view.findViewById(R.id.tvpending_ancillary_detail_PurchaseDate);
        tvInserviceDate = view.findViewById(R.id.tvpending_ancillary_detail_InserviceDate);
        tvPlan = view.findViewById(R.id.tvpending_ancillary_detail_Plan);
        tvPrice = view.findViewById(R.id.tvpending_ancillary_detail_Price);

        btnImg = view.findViewById(R.id.btn_Pending_ancillary_detail_img);
        imgShow = view.findViewById(R.id.imgPending_ancillary_detail);

        btnContinues = view.findViewById(R.id.btn_pending_ancillary_detail_Continue);
        btnSendLink = view.findViewById(R.id.btn_pending_ancillary_detail_Send);
        btnDecline = view.findViewById(R.id.btnpending_ancillary_detail_Decline);

        btnImg.setOnClickListener(this);
        btnContinues.setOnClickListener(this);
        btnSendLink.setOnClickListener(this);
        btnDecline.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads the order only for a freshly inflated view, with the progress bar shown until
        // Json_Response is done with it.
        if (!isView) {
            pbLoadMore.setVisibility(View.VISIBLE);
            new Json_Response(getActivity(), pbLoadMore, getHashmap_Values("data")).call_Webservices(this);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_Pending_ancillary_detail_img:
                // A true result from picOfLicense ends the click here, and the camera is not
                // opened.
                if (new PicOfLicense(getActivity()).picOfLicense())
                    return;
                takePhoto_Intent();
                break;
            case R.id.btn_pending_ancillary_detail_Continue:
                if (bitmap == null) {
                    Toast.makeText(getActivity(), "Please take inspection picture", Toast.LENGTH_LONG).show();
                    return;
                }
                pbLoadMore.setVisibility(View.VISIBLE);
                // Sends the captured bitmap as a multipart request. update_Response then handles
                // the "pic_send" reply.
                new Json_Response(getActivity(), pbLoadMore, getHashmap_Values("pic_send")).multipart_Volley(this, bitmap);
                break;
            case R.id.btn_pending_ancillary_detail_Send:
                if (bitmap == null) {
                    Toast.makeText(getActivity(), "Please take inspection picture", Toast.LENGTH_LONG).show();
                    return;
                }
                // Read before getHashmap_Values("email") because that method copies strEmail into
                // the "Email" parameter. It is null when the key was never stored.
                strEmail = sharedPreferences.getString("PrimaryEmail", null);
                pbLoadMore.setVisibility(View.VISIBLE);
                new Json_Response(getActivity(), pbLoadMore, getHashmap_Values("email")).multipart_Volley(this, bitmap);
                break;
            case R.id.btnpending_ancillary_detail_Decline:
                dilague_Delete();
                break;
        }
    }

    private void nextScreen_Prefs() {
        // Stores the loaded order's fields in SharedPreferences. It is called only after a
        // successful "data" reply.
        new Pending_Data_Prefs(getActivity()).nextScreen_Prefs(jsonObject);
    }

    private void dilague_Delete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        builder.setMessage("Are you sure you to want decline this Inspection?")
                .setCancelable(false).setPositiveButton("Decline", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                pbLoadMore.setVisibility(View.VISIBLE);
                new Json_Response(getActivity(), pbLoadMore, getHashmap_Values("decline")).call_Webservices(Pending_Ancillary_Product_Detail.this);
            }
        })
                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        LayoutInflater factory = getActivity().getLayoutInflater();
        final View view = factory.inflate(R.layout.dialogue_titleview, null);
        builder.setCustomTitle(view);
        TextView textView = view.findViewById(R.id.tvDialogueTitle);
        textView.setText("Decline Inspection");
        // Changes the animation style on the host activity's window attributes, not only on this
        // dialog.
        getActivity().getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_slide;
        builder.show();
    }

    /**
     * Builds the request for one action and stores that action in strData, so update_Response
     * treats the next reply as that kind. For "decline", the params become
     * function=changeinspectionstatus, revoke_status=2, the order_id, and the shared user fields
     * added below.
     */
    private HashMap<String, String> getHashmap_Values(String data) {
        // strData holds only the most recent action, so a reply is always interpreted as the last
        // request built.
        strData = data;
        HashMap<String, String> params = new HashMap<>();
        switch (data) {
            case "data":
                params.put("function", "ldsrate");
                params.put("saverate", "0");
                params.put("order_id", sharedPreferences.getString("order_id", null));
                Log.d("json load_more", params.toString());
                break;
            case "pic_send":
                params.put("function", "changeinspectionstatus");
                params.put("revoke_status", "3");
                params.put("order_id", sharedPreferences.getString("order_id", null));
                // The picture itself is not in this map; it is passed separately as the bitmap to
                // multipart_Volley.
                params.put("inspection_image", "image_arha_hain");
                break;
            case "email":
                params.put("function", "changeinspectionstatus");
                params.put("revoke_status", "3");
                params.put("SendCustomerLink", "1");
                params.put("Email", strEmail);
                params.put("order_id", sharedPreferences.getString("order_id", null));
                Log.d("json email", params.toString());
                break;
            case "decline":
                params.put("function", "changeinspectionstatus");
                params.put("revoke_status", "2");
                params.put("order_id", sharedPreferences.getString("order_id", null));
                break;
            // Any action not matched above requests the pending inspection list instead.
            default:
                params.put("function", "inspectionpendinglist");
                Log.d("json default", params.toString());
                break;
        }
        params.put("os", "android");
        params.put("user_id", sharedPreferences.getString("user_id", null));
        params.put("role_id", sharedPreferences.getString("user_cizacl_role_id", null));
        params.put("auth_token", sharedPreferences.getString("auth_token", null));
        // Role IDs "1", "2", "3" and "7" take the admin branch; any other role sends customer IDs
        // with isAdmin=0. With no stored role, neither branch runs, so isAdmin is not sent.
        if (sharedPreferences.getString("user_cizacl_role_id", null) != null)
            if (sharedPreferences.getString("user_cizacl_role_id", null).equals("3") ||
                    sharedPreferences.getString("user_cizacl_role_id", null).equals("1") ||
                    sharedPreferences.getString("user_cizacl_role_id", null).equals("2") ||
                    sharedPreferences.getString("user_cizacl_role_id", null).equals("7")) {
                params.put("pcp_user_id", sharedPreferences.getString("pcp_user_id", null));
                params.put("isAdmin", "1");
                Log.d("Admin", "json");
            } else {
                params.put("isAdmin", "0");
                params.put("ContractID", sharedPreferences.getString("contract_id", null));
                params.put("CustomerID", sharedPreferences.getString("customer_id", null));
                params.put("isVcsUser", sharedPreferences.getString("isVcsUser", null));
                params.put("auth_token", sharedPreferences.getString("auth_token", null));
                Log.d("Customer", "json");
            }
        // keep the auth token out of the log
        HashMap<String, String> logParams = new HashMap<>(params);
        logParams.remove("auth_token");
        Log.d("json", logParams.toString());
        return params;
    }

    @Override
    public void update_Response(JSONObject jsonObject) {
        // Kept in a field because nextScreen_Prefs reads it after the text views are filled.
        this.jsonObject = jsonObject;
        try {
            // The else further down pairs with the success check, so a null response shows
            // nothing. A reply whose "success" is not 1 shows its "message" as a toast.
            if (this.jsonObject != null)
                if (this.jsonObject.getInt("success") == 1)
                    switch (strData) {
                        case "data":
                            setData_To_Textview(jsonObject);
                            nextScreen_Prefs();
                            break;
                        case "pic_send":
                            ((Drawer_MyPCP) getActivity()).getFragment(new Guest_Plan_Detail_Customize(), -1);
                            break;
                        case "email":
                            Toast.makeText(getActivity(), this.jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            ((Drawer_MyPCP) getActivity()).getFragment(new Guest_More_Products(), -1);
                            break;
                        case "decline":
                            // Overwrites order_id with the literal "removeItem" before leaving.
                            // commit() writes it at once, so the value is stored before
                            // popBackStack runs.
                            sharedPreferences.edit().putString("order_id", "removeItem").commit();
                            Toast.makeText(getActivity(), this.jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            getActivity().getSupportFragmentManager().popBackStack();
                            break;
                    }
                else
                    Toast.makeText(getActivity(), this.jsonObject.getString("message"), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Log.d("json error", e.getMessage());
        }
    }

    private void setData_To_Textview(JSONObject jsonObject) {
        try {
            // All order fields sit in the nested "getorderinfo" object. The parameter is
            // reassigned to it, so the caller's response object is left as is.
            jsonObject = jsonObject.getJSONObject("getorderinfo");
            tvVin.setText(jsonObject.getString("vin"));
            // Joins three fields with slashes, for example "Ford/Focus/2016".
            tvmakeModel_Year.setText(jsonObject.getString("Make") + "/" + jsonObject.getString("Model") + "/" + jsonObject.getString("VehYear"));
            tvEmail.setText(jsonObject.getString("PrimaryEmail"));
            tvPhone.setText(jsonObject.getString("phone"));
            tvMileage.setText(jsonObject.getString("Mileage") + " Miles");
            tvPurchaseDate.setText(jsonObject.getString("PurchaseDate"));
            tvInserviceDate.setText(jsonObject.getString("inserviceDate"));
            tvPlan.setText(jsonObject.getString("Plan"));
            try {
                NumberFormat format = NumberFormat.getCurrencyInstance();
                // A CustomerPrice of "1234.5" is formatted in the default locale's currency, for
                // example "$1,234.50" in a US locale. A missing or non-numeric value falls back to
                // "$0".
                double price = Double.parseDouble(jsonObject.getString("CustomerPrice"));
                tvPrice.setText(format.format(price));
            }catch (Exception e){
                tvPrice.setText("$0");
                Log.d("json", "setData_To_Textview: "+e.getMessage());
            }
            // Skips both an empty string and the literal text "null", which JSONObject.getString
            // returns for a JSON null.
            if (!jsonObject.getString("upload_img").equals("") && !jsonObject.getString("upload_img").equals("null")) {
                imgShow.setVisibility(View.VISIBLE);
                Picasso.with(getActivity()).load(jsonObject.getString("upload_img")).into(imgShow, new Callback() {
                    @Override
                    public void onSuccess() {
                        // Waits 100 ms after Picasso reports success before reading the drawable
                        // back as a Bitmap. This stored image then satisfies the bitmap check on
                        // Continue and Send without a new photo.
                        Handler handler = new Handler();
                        Runnable r = new Runnable() {
                            public void run() {
                                bitmap = ((BitmapDrawable) imgShow.getDrawable()).getBitmap();
                                Log.d("json", "onSuccess: " + ((BitmapDrawable) imgShow.getDrawable()).getBitmap());
                            }
                        };
                        handler.postDelayed(r, 100);
                    }

                    @Override
                    public void onError() {

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("json", "error: " + e.getMessage());
        }
    }

    private void takePhoto_Intent() {
        Intent capture_Image = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        capture_Image.putExtra(MediaStore.EXTRA_OUTPUT, setImageUri());
        startActivityForResult(capture_Image, CAPTURE_CAMERA);
    }

    private Uri setImageUri() {
        // Names the file "image" plus the current time in milliseconds, so each shot gets its own
        // file under DCIM.
        file = new File(Environment.getExternalStorageDirectory() + "/DCIM/", "image" + new Date().getTime() + ".jpg");
        // The authority string must match the FileProvider declared for the app, or getUriForFile
        // throws and the camera does not start.
        photoURI = FileProvider.getUriForFile(getActivity(), "com.weltavan.provider", file);
        imgPath = file.getAbsolutePath();
        return this.photoURI;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera gives a result other than RESULT_OK, which leaves bitmap and the
        // image view unchanged.
        if (resultCode == Activity.RESULT_OK)
            try {
                if (requestCode == camera_Capture) {
                    Log.d("json image path", "" + imgPath);
                    // The full-size decoded file is what gets uploaded. The image on screen is a
                    // separately sampled and rotated copy read through photoURI.
                    bitmap = BitmapFactory.decodeFile(imgPath);
                    new RefreshGallery(getActivity());
                    // Cancels any pending load of the stored image so it cannot replace the new
                    // photo in imgShow.
                    Picasso.with(getActivity()).cancelRequest(imgShow);
                    Bitmap rotateBmp = new GetImage_Path(getActivity()).handleSamplingAndRotationBitmap(getActivity(), photoURI);
                    imgShow.setImageBitmap(rotateBmp);
                    imgShow.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
    }
}

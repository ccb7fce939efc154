/*
 * A fragment screen where a guest picks a vehicle mileage from 0 to 200000, can photograph the
 * odometer, and then asks for rates, emails a customer link, or moves on to a warranty filter
 * screen. The seek bar and the text field mirror each other. Dragging writes the text, typing
 * moves the bar, and both slide a value label and a car icon along the bar. The captured photo is
 * held as a Bitmap that feeds the multipart upload. It is also Base64-encoded into shared
 * preferences together with the mileage whenever the screen is left or destroyed. Server replies
 * come back through update_Response, where the isEmail flag set by the clicked button decides the
 * next step.
 */
package com.weltavan.Ancillary_Coverages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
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
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.kofigyan.stateprogressbar.StateProgressBar;
import com.weltavan.Chats_View.Add_New_Chat;
import com.weltavan.Guest_Role.Guest_More_Products;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.Navigation_Drawer.IsAdmin;
import com.weltavan.Network_Volley.GetHashmap_Values;
import com.weltavan.Network_Volley.Json_Callback;
import com.weltavan.Network_Volley.Json_Response;
import com.weltavan.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Implements Send_CustomerLink so the email dialogue can call sendlink back with the entered
 * address, and Json_Callback so both kinds of request deliver their reply to update_Response.
 */
public class Guest_Pre_Paid_Mileage extends Fragment implements View.OnClickListener, Json_Callback, Send_CustomerLink
{
    private SeekBar seekBar;
    private TextView tvGuest_Start_Value, tvMax_Value, tvPrePost_paid;
    private ImageButton imgBtnScan, imgBtnPrePaid, imgCamera, imgBtn_Guest_Chat;
    private ImageView imgCar, imgOdometerShow, imgodometerCancel;
    private Button btnShow_Rates, btnSendLink;
    private EditText etGuest_Mileage;
    private ProgressBar progressbar;
    private StateProgressBar stateProgressBar;
    private SharedPreferences sharedPreferences;
    private JSONObject mJsonObject;
    /**
     * True only between start and stop of a drag, so the bar writes into the text field only while
     * the user drags it; a value typed into the field is not written back into it.
     */
    private boolean isMileage_typing = false;
    private android.support.v7.app.AlertDialog dialogueEmail, alertDialog;
    private LinearLayout layoutOdometer;
    private View view;
    /**
     * Full-size decoded odometer photo, or null when none is held; read by the multipart upload
     * and by imgConvert_ToBase64.
     */
    private Bitmap bitmap = null;

    //camera variables
    int camera_Capture = 1;
    /**
     * Sent as the camera request code while camera_Capture is what onActivityResult compares
     * against, so the two values must stay equal.
     */
    private int CAPTURE_CAMERA = 1;
    /**
     * photoURI, file and imgPath are set together by setImageUri just before the camera starts and
     * are read back in onActivityResult.
     */
    private Uri photoURI;
    private File file;
    private String imgPath;
    private static final int REQUEST_CAMERA = 323;
    /**
     * Chooses the branch in update_Response: true after the send-link button, false after the
     * rates button.
     */
    private boolean isEmail = false;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The view is kept in a field, so when the fragment comes back from the back stack the
        // same widgets and their state are returned and setup runs only once.
        if (view == null)
        {
            view = inflater.inflate(R.layout.guest_pre_paid_mileage, container, false);
            dialogueEmail = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle).create();
            // Preferences must be loaded before init_Widgets and the following calls, which all
            // read them.
            sharedPreferences = getActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
            alertDialog = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle).create();
            // Widgets are bound first because the three calls after it use the widget fields.
            init_Widgets(view);
            check_Warrenty_Product();
            setPreserveData();
            stateProgress_State();
        }
        return view;
    }

    private void setPreserveData()
    {
        // Posted to run on a later pass of the main loop after onCreateView returns, since the
        // offset math below needs the seek bar's measured width.
        new Handler().post(new Runnable()
        {
            @Override
            public void run()
            {
                // The stored value is written only as String.valueOf of the bar progress; the
                // default "0" puts the bar at its start on a first visit.
                int value = Integer.parseInt(sharedPreferences.getString("guest_mileage", "0"));
                // Setting the text also fires the TextWatcher, which moves the bar; the lines
                // below position the bar and label directly as well.
                etGuest_Mileage.setText(value + "");
                seekBar.setMax(200000);
                seekBar.setProgress(value);
                // Usable track width scaled by progress, e.g. width 1000, thumb offset 20,
                // progress 50000: (1000 - 40) * 50000 / 200000 = 240 px. The product is done in
                // int, so it stays in range only for track widths up to about 10,700 px.
                int seekBarPixelValue = (seekBar.getWidth() - 2 * seekBar.getThumbOffset()) * seekBar.getProgress() / seekBar.getMax();
                tvGuest_Start_Value.setText("" + seekBar.getProgress());
                // With the example above the label lands at seekBar.getX() + 240 + 10 =
                // seekBar.getX() + 250.
                tvGuest_Start_Value.setX(seekBar.getX() + seekBarPixelValue + seekBar.getThumbOffset() / 2);
                imgCar.setX(seekBar.getX() + seekBarPixelValue + seekBar.getThumbOffset() / 2);
            }
        });
    }


    private void stateProgress_State()
    {
        // The value "2" marks a warranty product. The key must be present in preferences, because
        // a null default makes the equals call throw.
        if (sharedPreferences.getString(Guest_More_Products.Prodcut_ENABLE_API, null).equals("2"))
        {
            // Warranty flows show this as step three of four; other flows end here at step three
            // of three.
            stateProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.THREE);
            stateProgressBar.setMaxStateNumber(StateProgressBar.StateNumber.FOUR);

        }
        else
        {
            stateProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.THREE);
            stateProgressBar.setMaxStateNumber(StateProgressBar.StateNumber.THREE);
        }
    }

    private void check_Warrenty_Product()
    {
        // 2 = warranty
        if (sharedPreferences.getString(Guest_More_Products.Prodcut_ENABLE_API, null).equals("2"))
        {
            // In the warranty flow only the scan button moves forward, leading to the warranty
            // filter screen. Because this runs after init_Widgets, it also hides a send-link
            // button that the admin check had shown.
            btnShow_Rates.setVisibility(View.GONE);
            btnSendLink.setVisibility(View.GONE);
            imgBtnScan.setVisibility(View.VISIBLE);
        }
    }


    private void init_Widgets(View view)
    {
        layoutOdometer = (LinearLayout) view.findViewById(R.id.layout_Odometer);
        btnShow_Rates = (Button) view.findViewById(R.id.btnGuest_Rates);
        btnSendLink = (Button) view.findViewById(R.id.btn_Guest_Mileage_Send);
        imgCamera = (ImageButton) view.findViewById(R.id.imgBtn_Cam_Ododmeter);
        imgOdometerShow = (ImageView) view.findViewById(R.id.imgOdometer);
        imgodometerCancel = (ImageView) view.findViewById(R.id.imgCancel_odometer);
        imgCar = (ImageView) view.findViewById(R.id.imgGuest_Mileage_Car);
        imgBtn_Guest_Chat = (ImageButton) view.findViewById(R.id.imgBtn_Guest_Chat);
        imgBtnScan = (ImageButton) view.findViewById(R.id.imgBtn_Guest_subs_scan);
        imgBtnPrePaid = (ImageButton) view.findViewById(R.id.imgBtn_Guest_PrePaid);
        tvGuest_Start_Value = (TextView) view.findViewById(R.id.tvGuest_Start);
        tvMax_Value = (TextView) view.findViewById(R.id.tvGuest_Mileage_Max_Val);
        tvPrePost_paid = (TextView) view.findViewById(R.id.tvPre_Post_Paid);
        etGuest_Mileage = (EditText) view.findViewById(R.id.etGuest_Mileage);
        seekBar = (SeekBar) view.findViewById(R.id.seekBar_Guest_Mileage);
        progressbar = (ProgressBar) view.findViewById(R.id.pbGuest_Mileage);
        stateProgressBar = (StateProgressBar) view.findViewById(R.id.stateprogress);

        IsAdmin isAdmin = new IsAdmin(getActivity());
        // For the admin-or-customer case the chat button is hidden but keeps its space, and the
        // send-link button is shown.
        if (isAdmin.isAdmin_or_Customer())
        {
            imgBtn_Guest_Chat.setVisibility(View.INVISIBLE);
            btnSendLink.setVisibility(View.VISIBLE);
        }

        seekbar_Progress(); //methods to calculate things for seek bar

        // Rejects any edit that would leave non-numeric text or a number outside 0..200000,
        // matching the seek bar's maximum.
        InputFilterMinMax InputFilterMinMax = new InputFilterMinMax("0", "200000")
        {
        };
        etGuest_Mileage.setFilters(new InputFilter[]{InputFilterMinMax});

        // The odometer section shows only when Prodcut_ODOMETER is "1"; the same flag makes a
        // photo mandatory in the click handlers.
        if (!sharedPreferences.getString(Guest_More_Products.Prodcut_ODOMETER, null).equals("1"))
        {
            layoutOdometer.setVisibility(View.GONE);
            imgOdometerShow.setVisibility(View.GONE);
        }

        imgBtn_Guest_Chat.setOnClickListener(this);
        imgBtnScan.setOnClickListener(this);
        imgBtnPrePaid.setOnClickListener(this);
        imgCamera.setOnClickListener(this);
        imgodometerCancel.setOnClickListener(this);
        btnShow_Rates.setOnClickListener(this);
        btnSendLink.setOnClickListener(this);

    }

    private void seekbar_Progress()
    {
        // The maximum must match the text filter's upper bound so typed values and bar positions
        // cover the same range.
        seekBar.setMax(200000);
        seekBar.setProgress(0);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Same offset formula as setPreserveData, using the progress passed in rather than
                // reading it back.
                int seekBarPixelValue = (seekBar.getWidth() - 2 * seekBar.getThumbOffset()) * progress / seekBar.getMax();
                tvGuest_Start_Value.setText("" + progress);
                tvGuest_Start_Value.setX(seekBar.getX() + seekBarPixelValue + seekBar.getThumbOffset() / 2);
                imgCar.setX(seekBar.getX() + seekBarPixelValue + seekBar.getThumbOffset() / 2);
                // Without this guard, a value typed into the field would move the bar, and the bar
                // would then rewrite the field.
                if (isMileage_typing)
                {
                    etGuest_Mileage.setText("" + progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                isMileage_typing = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                isMileage_typing = false;
            }
        });

        etGuest_Mileage.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2)
            {
                // Clearing the field passes the filter, because its empty replacement equals the
                // empty deleted source. The empty text then fails parseInt here and is caught,
                // leaving the bar where it was.
                try
                {
                    // Max is set again before each progress update so the value always maps onto
                    // the 0..200000 range.
                    seekBar.setMax(200000);
                    seekBar.setProgress(Integer.parseInt(s.toString()));
                    int seekBarPixelValue = (seekBar.getWidth() - 2 * seekBar.getThumbOffset()) * seekBar.getProgress() / seekBar.getMax();
                    tvGuest_Start_Value.setText("" + seekBar.getProgress());
                    tvGuest_Start_Value.setX(seekBar.getX() + seekBarPixelValue + seekBar.getThumbOffset() / 2);
                    imgCar.setX(seekBar.getX() + seekBarPixelValue + seekBar.getThumbOffset() / 2);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable editable)
            {

            }
        });
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onClick(View view)
    {
        // Hides the soft keyboard before any button action.
        View focusedView = getActivity().getCurrentFocus();
        if (focusedView != null)
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The request parameters are whatever GetHashmap_Values builds from this empty map.
        HashMap<String, String> hashMap = new HashMap<>();
        switch (view.getId())
        {
            case R.id.imgBtn_Guest_subs_scan:
                // Checks run in order: photo first, then mileage above zero. The cancel icon being
                // shown is used as the marker that a photo was taken, since it appears only after
                // a successful capture.
                if (sharedPreferences.getString(Guest_More_Products.Prodcut_ODOMETER, null).equals("1") && (!imgodometerCancel.isShown()))
                    Toast.makeText(getActivity(), "Please take odometer picture", Toast.LENGTH_LONG).show();
                else if (seekBar.getProgress() > 0)
                {
                    // Saves mileage and photo before switching so the next screen can read them.
                    nextScreen_Prefs();

                    ((Drawer_MyPCP) getActivity()).getFragment(new Guest_Warrenty_Filter(), -1);
                }
                else
                    Toast.makeText(getActivity(), "Please select your car mileage", Toast.LENGTH_LONG).show();
                break;
            case R.id.btnGuest_Rates:
                isEmail = false;
                if (sharedPreferences.getString(Guest_More_Products.Prodcut_ODOMETER, null).equals("1") && (!imgodometerCancel.isShown()))
                    Toast.makeText(getActivity(), "Please take odometer picture", Toast.LENGTH_LONG).show();
                else if (seekBar.getProgress() > 0)
                {
                    // commit writes synchronously, so the mileage is stored before the request
                    // starts.
                    editor.putString("guest_mileage", String.valueOf(seekBar.getProgress())).commit();
                    progressbar.setVisibility(View.VISIBLE);
                    // With a photo the bitmap goes up as a multipart request; otherwise a plain
                    // request is sent. Both replies arrive in update_Response with isEmail false.
                    if (imgodometerCancel.isShown())
                        new Json_Response(getActivity(), progressbar, new GetHashmap_Values(getActivity()).getMap_Values(hashMap)).multipart_Volley(this, bitmap);
                    else
                        new Json_Response(getActivity(), progressbar, new GetHashmap_Values(getActivity()).getMap_Values(hashMap)).call_Webservices(this);
                }
                else Toast.makeText(getActivity(), "Please select your car mileage", Toast.LENGTH_LONG).show();
                break;
            case R.id.imgBtn_Guest_PrePaid:
                // Saves the current values, then returns to the previous screen.
                nextScreen_Prefs();
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.imgBtn_Guest_Chat:
                // The chat screen takes its title from this screen's header text.
                editor.putString("chat_title", tvPrePost_paid.getText().toString()).commit();
                try
                {
                    // The static flag and nav index are set before the fragment switch. Any
                    // exception, such as a host that is not Drawer_MyPCP, is caught and only
                    // printed.
                    Drawer_MyPCP.FRAGEMNT_TRANSCATION = "n";
                    ((Drawer_MyPCP) getActivity()).navItem_Index = 5;
                    ((Drawer_MyPCP) getActivity()).setNavMenu_Item();
                    ((Drawer_MyPCP) getActivity()).getFragment(new Add_New_Chat(), -1);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                break;

            case R.id.imgBtn_Cam_Ododmeter:

                // The camera starts only when picOfLicense() returns false.
                if (!new PicOfLicense(getActivity()).picOfLicense())
                    takePhoto_Intent(); //take camera intent... camera_Capture
                break;

            case R.id.btn_Guest_Mileage_Send:
                if (sharedPreferences.getString(Guest_More_Products.Prodcut_ODOMETER, null).equals("1") && (!imgodometerCancel.isShown()))
                    Toast.makeText(getActivity(), "Please take odometer picture", Toast.LENGTH_LONG).show();
                else if (seekBar.getProgress() > 0)
                {
                    editor.putString("guest_mileage", String.valueOf(seekBar.getProgress())).commit();
                    // Set before the dialogue opens; the dialogue calls sendlink, whose reply is
                    // then handled by the email branch.
                    isEmail = true;
                    new Send_Email_Dialogue(getActivity(), this).email_Dialogue(dialogueEmail);
                }
                else Toast.makeText(getActivity(), "Please select your car mileage", Toast.LENGTH_LONG).show();
                break;

            case R.id.imgCancel_odometer:
                // Restores the placeholder and drops the photo, so later sends go as plain
                // requests and the saved image becomes the string "null".
                imgOdometerShow.setImageResource(R.drawable.odometer);
                imgodometerCancel.setVisibility(View.GONE);
                bitmap = null;
                break;
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Saves the values even on destroy; this works because the widgets are still held through
        // the kept view.
        nextScreen_Prefs();
    }

    @Override
    public void sendlink(String email)
    {
        progressbar.setVisibility(View.VISIBLE);
        HashMap<String, String> hashMap = new HashMap<>();
        HashMap<String, String> values = new GetHashmap_Values(getActivity()).getMap_Values(hashMap);
        // Adds the function name, order id "0" and the email to the common parameters.
        values.put("function", "sendcustomerlinkonldsplan");
        values.put("order_id", "0");
        values.put("Email", email);

        Log.d("json", "onClick: " + values);

        if (imgodometerCancel.isShown())
            new Json_Response(getActivity(), progressbar, values).multipart_Volley(this, bitmap);
        else
            new Json_Response(getActivity(), progressbar, values).call_Webservices(this);

        // The dialogue is dismissed and replaced by a fresh one, so the next send-link click
        // starts from a new dialogue.
        dialogueEmail.dismiss();
        dialogueEmail = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle).create();
    }

    private void nextScreen_Prefs()
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Mileage and image are always written together; commit makes the write synchronous.
        editor.putString("guest_mileage", String.valueOf(seekBar.getProgress()));
        editor.putString("guest_odometer_image", imgConvert_ToBase64());
        editor.commit();
    }

    @Override
    public void update_Response(JSONObject jsonObject)
    {
        Log.d("json interface", String.valueOf(jsonObject));
        this.mJsonObject = jsonObject;
        try
        {
            if (mJsonObject != null)
            {
                // A missing success or message key throws JSONException, which is caught and
                // logged below.
                if (jsonObject.getInt("success") == 1)
                {
                    // After a send-link request the server message is shown and the user goes to
                    // Guest_More_Products; after a rates request the reply is handed to
                    // SaveJson_Data.
                    if (isEmail)
                    {
                        Toast.makeText(getActivity(), mJsonObject.getString("message"), Toast.LENGTH_LONG).show();
                        ((Drawer_MyPCP) getActivity()).getFragment(new Guest_More_Products(), -1);
                    }
                    else
                        new SaveJson_Data(getActivity()).save_Json_and_Data(mJsonObject);
                }
                else
                {
                    Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                }
            }
        }
        catch (Exception e)
        {
            Log.d("json error", e.getMessage());
        }
    }

    private String imgConvert_ToBase64()
    {
        ByteArrayOutputStream byteArrayOutputStream = null;
        try
        {
            byteArrayOutputStream = new ByteArrayOutputStream();
            // JPEG at quality 70. With no photo held, bitmap is null, the call throws, and the
            // catch returns the literal string "null".
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream);
            byte[] imgByteArray = byteArrayOutputStream.toByteArray();
            String encodeString_Img = Base64.encodeToString(imgByteArray, Base64.DEFAULT);
            return encodeString_Img;
        }
        catch (Exception e)
        {
            Log.d("json error", e.getMessage());
            return "null";
        }
    }


    //******************* path part
    private void takePhoto_Intent()
    {
        // Passing EXTRA_OUTPUT makes the camera app write the full-size image to the file instead
        // of returning a thumbnail.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, setImageUri());
        startActivityForResult(intent, CAPTURE_CAMERA);
    }

    private Uri setImageUri()
    {
        // Store image in dcim
        final String fileName = "image" + new Date().getTime() + ".jpg";
        file = new File(Environment.getExternalStorageDirectory() + "/DCIM/", fileName);

        // A FileProvider content URI lets the camera app write the file; the authority must match
        // a provider declared by the app.
        photoURI = FileProvider.getUriForFile(getActivity(),
                "com.weltavan.provider",
                file);
        imgPath = file.getAbsolutePath();
        return photoURI;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent)
    {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        if (resultCode == Activity.RESULT_OK)
        {
            try
            {
                // Compared against camera_Capture, which matches the CAPTURE_CAMERA code sent by
                // takePhoto_Intent.
                if (requestCode == camera_Capture)
                {
                    Log.d("json image path", "" + imgPath);
                    // The full-size, unrotated file is kept for upload; the preview below is a
                    // separately decoded, downsampled and rotated copy.
                    bitmap = BitmapFactory.decodeFile(imgPath);
                    refreshGallery(file); //refresh image in android  gallery
                    new RefreshGallery(getActivity());
                    imgOdometerShow.setImageBitmap(handleSamplingAndRotationBitmap(getActivity(), photoURI));
                    imgodometerCancel.setVisibility(View.VISIBLE);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public void refreshGallery(File file)
    {
        // On API 19 and up only the new file is scanned; older versions broadcast a mount of the
        // whole external storage.
        if (Build.VERSION.SDK_INT >= 19)
        {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(file);
            intent.setData(contentUri);
            getActivity().sendBroadcast(intent);
        }
        else
            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
    }

    /**
     * Two passes over the stream: the first reads only the image bounds, the second decodes pixels
     * at the sample size computed from them.
     */
    public static Bitmap handleSamplingAndRotationBitmap(Context context, Uri selectedImage)
            throws IOException
    {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream imageStream = context.getContentResolver().openInputStream(selectedImage);
        BitmapFactory.decodeStream(imageStream, null, options);
        imageStream.close();


        // Calculate inSampleSize

        options.inSampleSize = calculateInSampleSize(options, 800, 640);
        options.inJustDecodeBounds = false;
        imageStream = context.getContentResolver().openInputStream(selectedImage);
        Bitmap img = BitmapFactory.decodeStream(imageStream, null, options);

        img = rotateImageIfRequired(context, img, selectedImage);
        return img;
    }

    /**
     * Returns 2 when the image already fits. Otherwise it takes the smaller of the rounded size
     * ratios. For example, 4000 wide by 3000 high gives round(3000/640)=5 and round(4000/800)=5,
     * so 5. It is then raised until pixels per sample fall under twice 800*640: 12,000,000 / 25 =
     * 480,000, which is at most 1,024,000, so the result is 5.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 2;

        if (height > reqHeight || width > reqWidth)
        {
            int halfHeight = Math.round((float) height / (float) reqHeight);
            int halfWidth = Math.round((float) width / (float) reqWidth);

            if (halfHeight >= halfWidth)
                inSampleSize = halfWidth;
            else
                inSampleSize = halfHeight;

            // width * height is multiplied as int before becoming a float.
            float totalPixels = width * height;

            // Anything more than 2x the requested pixels we'll sample down further
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;

            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap)
            {
                inSampleSize++;
            }

        }

        return inSampleSize;
    }

    private static Bitmap rotateImageIfRequired(Context context, Bitmap img, Uri selectedImage) throws IOException
    {
        InputStream input = context.getContentResolver().openInputStream(selectedImage);
        ExifInterface ei;
        // Above API 23 the EXIF data is read from the content stream; otherwise from the URI's
        // path string.
        if (Build.VERSION.SDK_INT > 23)
            ei = new ExifInterface(input);
        else
            ei = new ExifInterface(selectedImage.getPath());

        // Falls back to normal when the tag is absent. Orientations other than the three
        // rotations, including mirrored ones, return the image unchanged.
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        switch (orientation)
        {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateImage(img, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateImage(img, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateImage(img, 270);
            default:
                return img;
        }
    }

    private static Bitmap rotateImage(Bitmap img, int degree)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Creates a filtered, rotated copy and recycles the source, so callers must use only the
        // returned bitmap.
        Bitmap rotatedImg = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
        img.recycle();
        return rotatedImg;
    }

    /**
     * Keeps an edit only if the resulting text parses as an int inside the bounds.
     */
    public class InputFilterMinMax implements InputFilter
    {

        private int min, max;

        public InputFilterMinMax(int min, int max)
        {
            this.min = min;
            this.max = max;
        }

        public InputFilterMinMax(String min, String max)
        {
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
        {
            try
            {
                // Builds the text as it would be after the edit, e.g. dest "19999" with "9"
                // appended gives "199999", which is kept, while "2000000" is rejected.
                String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length()).toString();
                int input = Integer.parseInt(result);
                if (isInRange(min, max, input))
                    return null;
            }
            catch (NumberFormatException nfe)
            {
            }
            // Returning null keeps the edit; returning "" drops the inserted characters.
            return "";
        }

        private boolean isInRange(int a, int b, int c)
        {
            // Works with the bounds in either order, so (200000, 0) accepts the same values as (0,
            // 200000).
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }
    }

}

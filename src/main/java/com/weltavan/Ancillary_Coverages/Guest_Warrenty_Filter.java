/*
 * Guest screen that collects vehicle coverage options (thirteen checkboxes and a No/Yes wrap-rates
 * spinner) and stores them in the "my_prefs" SharedPreferences. It sends them to the web service
 * either to fetch rates or to email a customer link. onCreateView builds the view once, wires the
 * widgets, then restores saved choices; saveCheckBox writes the checked codes back before
 * navigating, before each request and on destroy. Requests go through Json_Response, as multipart
 * with the decoded odometer bitmap when the odometer flag is "1". Replies arrive in
 * update_Response, where the isEmail flag set by the clicked button decides whether to show a
 * message or store the returned data.
 */
package com.weltavan.Ancillary_Coverages;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.weltavan.Chats_View.Add_New_Chat;
import com.weltavan.Guest_Role.Guest_More_Products;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.Navigation_Drawer.IsAdmin;
import com.weltavan.Network_Volley.GetHashmap_Values;
import com.weltavan.Network_Volley.Json_Callback;
import com.weltavan.Network_Volley.Json_Response;
import com.weltavan.R;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Acts as its own click, spinner, JSON reply and customer-link listener, so every widget and
 * request below reports back to this one instance.
 */
public class Guest_Warrenty_Filter extends Fragment implements View.OnClickListener,AdapterView.OnItemSelectedListener,Json_Callback,Send_CustomerLink  {

    private ImageButton imgBtn_Guest_Chat,imgBtnPrePaid,imgBtnScan;
    public static final String CHAT_TITLE="chat_title";
    private TextView tvPrePost_paid;
    private Button btnShow_Rates,btnSendLink;
    private Spinner spinner_WrapRates;
    private  View view;
    private JSONObject mJsonObject;
    public static final String GUEST_PHONE="guestPhone";
    private String strWrapRates;
    private AlertDialog dialogueEmail;
    /**
     * Set by the button that started the request and read in update_Response to choose how the
     * reply is handled.
     */
    private boolean isEmail=false;
    /**
     * Holds the last decoded odometer image; it is only replaced when a stored image exists, so an
     * earlier bitmap can be sent again.
     */
    private Bitmap bitmap=null;
    private SharedPreferences sharedPreferences;
    private ProgressBar progressBar;

    private CheckBox cbFour, cbCharged, cbWheel, cbCylinder12, cbDisel,
            cbTurbo, cbCylinder10, cbPowertech ,cbCommercial,cbHybrid,cbSnow,cbEco,cbOversized;
    /**
     * Static and shared across instances, and refilled by init_Widgets each time a view is built.
     */
    public static CheckBox[] arrCheckbox;
    /**
     * Index j here names the checkbox at index j of arrCheckbox (for example 0 is "4X4" and
     * cbFour, 3 is "DSL" and cbDisel), so both arrays must be reordered together or stored
     * selections restore onto the wrong boxes.
     */
    public static String[] strArrCheckbox = {"4X4", "12C","AWD", "DSL",
            "SUP", "TUR", "10C", "PTE","C/U","HYB","SNW","ECO","LFT" };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in a field, so when the fragment returns from the back stack
        // the same widgets are reused and setup and restore run only once.
        if(view==null){
            view=inflater.inflate(R.layout.warrenty_filter,container,false);
            dialogueEmail=new AlertDialog.Builder(getActivity(),R.style.AppCompatAlertDialogStyle).create();
            // Mode 0 is private mode; this instance is shared by every read and write in the
            // class.
            sharedPreferences=getActivity().getSharedPreferences("my_prefs",0);
            init_Widgets(view);
            setSpinner_WrapRates();
            setPreserveData();

        }
        return view;
    }

    //setting data.
    private void setPreserveData() {

        // When the stored value is "N" the spinner is set to position 1, which is "Yes" in the
        // order built by setSpinner_WrapRates; the loop only repeats that same call.
        String manufactures = sharedPreferences.getString("guest_manufactures", "");
        for (int i = 0; i < spinner_WrapRates.getCount(); i++) {
            if (manufactures.equalsIgnoreCase("N")) {
                spinner_WrapRates.setSelection(1);
            }
        }
        try{
            // The stored value is a comma-joined list of codes written by saveCheckBox, or the
            // placeholder "nocheckBox", which matches no code and checks nothing.
            String[] jsonMyArray= sharedPreferences.getString("guest_checkbox_Option","").split(",");
            Log.d("json array",String.valueOf(jsonMyArray.length));
            for(int i=0;i<Guest_Warrenty_Filter.strArrCheckbox.length;i++){
                for(int j=0;j<Guest_Warrenty_Filter.strArrCheckbox.length;j++) {
                    // The match ignores case, and a code found at index j checks arrCheckbox[j],
                    // relying on the two static arrays sharing their order.
                    if (jsonMyArray[i].equalsIgnoreCase(Guest_Warrenty_Filter.strArrCheckbox[j])) {
                        Guest_Warrenty_Filter.arrCheckbox[j].setChecked(true);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("json","setPreserveData: "+e.getMessage());
        }
    }

    //Initialize widgets.
    private void init_Widgets(View view) {

        imgBtn_Guest_Chat=(ImageButton)view.findViewById(R.id.imgBtn_Guest_Chat);
        tvPrePost_paid=(TextView)view.findViewById(R.id.tvPre_Post_Paid);
        imgBtnScan=(ImageButton)view.findViewById(R.id.imgBtn_Guest_subs_scan);
        imgBtnPrePaid=(ImageButton)view.findViewById(R.id.imgBtn_Guest_PrePaid);
        spinner_WrapRates=(Spinner) view.findViewById(R.id.spinner_WrapratesGuest_Scan);
        // check boxes.
        cbFour = (CheckBox)view.findViewById(R.id.cb_GuestScan_Four);
        cbCylinder12 = (CheckBox) view.findViewById(R.id.cb_guestScan_Cylinder_pro);
        cbWheel = (CheckBox) view.findViewById(R.id.cb_guestScan_Wheel);
        cbDisel = (CheckBox)view.findViewById(R.id.cb_guestScan_Diesel);
        cbTurbo = (CheckBox)view.findViewById(R.id.cb_guestScan_Turbo);
        cbCharged = (CheckBox) view.findViewById(R.id.cb_guestScan_Charged);
        cbCylinder10 = (CheckBox)view.findViewById(R.id.cb_guestScan_Cylinder10);
        cbPowertech = (CheckBox)view.findViewById(R.id.cb_guestScan_PowerTech);
        cbCommercial = (CheckBox)view.findViewById(R.id.cb_guestScan_Commercail);
        cbHybrid = (CheckBox)view.findViewById(R.id.cb_guestScan_Hybrid);
        cbEco = (CheckBox)view.findViewById(R.id.cb_guestScan_Eco);
        cbSnow = (CheckBox) view.findViewById(R.id.cb_guestScan_Snow);
        cbOversized = (CheckBox)view.findViewById(R.id.cb_guestScan_Oversized);

        progressBar=(ProgressBar)view.findViewById(R.id.pbGuest_warrentyFilter);
        btnShow_Rates=(Button)view.findViewById(R.id.btnGuest_Rates);
        btnSendLink=(Button)view.findViewById(R.id.btn_Guest_Mileage_Send);
        // Order must mirror strArrCheckbox, since saveCheckBox and setPreserveData pair the two
        // arrays by index.
        arrCheckbox =new CheckBox[]{cbFour, cbCylinder12, cbWheel, cbDisel, cbCharged, cbTurbo, cbCylinder10,
                cbPowertech, cbCommercial, cbHybrid, cbSnow, cbEco, cbOversized
        };

        // For the role that isAdmin_or_Customer accepts, the chat button is hidden and the
        // send-link button shown; otherwise the layout defaults stay.
        if(new IsAdmin(getActivity()).isAdmin_or_Customer()){
            imgBtn_Guest_Chat.setVisibility(View.INVISIBLE);
            btnSendLink.setVisibility(View.VISIBLE);

        }
        imgBtn_Guest_Chat.setOnClickListener(this);
        imgBtnScan.setOnClickListener(this);
        imgBtnPrePaid.setOnClickListener(this);
        btnShow_Rates.setOnClickListener(this);
        btnSendLink.setOnClickListener(this);
        spinner_WrapRates.setOnItemSelectedListener(this);
    }

    //handling click operations.
    @Override
    public void onClick(View view) {
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        SharedPreferences.Editor editor=sharedPreferences.edit();
        HashMap<String,String> map_Values=new HashMap<>();
        // Every branch shares the editor and an empty map that GetHashmap_Values fills with the
        // common request values.
        switch (view.getId()){
            case R.id.imgBtn_Guest_Chat:
                editor.putString(CHAT_TITLE,tvPrePost_paid.getText().toString()).commit();
                try {
                    // The static transaction flag and menu index are set before setNavMenu_Item
                    // and getFragment so the drawer reflects the chat entry when Add_New_Chat
                    // opens.
                    Drawer_MyPCP.FRAGEMNT_TRANSCATION="n";
                    ((Drawer_MyPCP)getActivity()).navItem_Index=5;
                    ((Drawer_MyPCP)getActivity()).setNavMenu_Item();
                    ((Drawer_MyPCP)getActivity()).getFragment(new Add_New_Chat(),-1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.imgBtn_Guest_subs_scan:
                ((Drawer_MyPCP)getActivity()).getFragment(new Guest_Pre_Paid_Scan(),-1);
                break;
            case R.id.imgBtn_Guest_PrePaid:
               saveCheckBox();
                // Selections are saved before popping so the previous screen, or a later return
                // here, reads the current choices from preferences.
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.btnGuest_Rates:
                // Clearing the flag routes a successful reply to SaveJson_Data instead of the
                // email message path.
                isEmail=false;
                progressBar.setVisibility(View.VISIBLE);
                saveCheckBox();
                // An odometer flag of "1" means an image must accompany the request, so it is
                // decoded first and the multipart call is used.
                if(sharedPreferences.getString(Guest_More_Products.Prodcut_ODOMETER,null).equals("1")){
                    //convert encoded to bitmap.
                    decode_to_Bitmap();
                    new Json_Response(getActivity(),progressBar,new GetHashmap_Values(getActivity()).getMap_Values(map_Values)).multipart_Volley(this,bitmap);
                }else{
                    new Json_Response(getActivity(),progressBar,new GetHashmap_Values(getActivity()).getMap_Values(map_Values)).call_Webservices(this);
                }
                break;
            case R.id.btn_Guest_Mileage_Send:
                saveCheckBox();
                isEmail=true;
                // This fragment is passed as the Send_CustomerLink callback, whose sendlink below
                // builds and sends the email request.
                new Send_Email_Dialogue(getActivity(),this).email_Dialogue(dialogueEmail);
                break;

        }
    }

    //decode to bitmap.
    private void decode_to_Bitmap() {
        String odometer;
        // The literal "null" is the default, so no decoding is attempted when no image was stored.
        odometer=sharedPreferences.getString("guest_odometer_image","null");
        if(!odometer.equalsIgnoreCase("null")) {
            // The stored image is Base64 text; decodeByteArray turns its bytes into the bitmap
            // sent with multipart requests.
            byte[] decodedString = Base64.decode(odometer, Base64.DEFAULT);
            bitmap= BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        }
    }
    //save check box selections when destroyed.
    @Override
    public void onDestroy() {
        super.onDestroy();
       saveCheckBox();

    }
    //save data in preferances and fetch while go back.
    private void saveCheckBox(){
        int cnt;
        SharedPreferences.Editor edit= sharedPreferences.edit();
        // The placeholder is committed first so that, when nothing is checked, the previous list
        // is not left behind.
        edit.remove("guest_checkbox_Option");
        edit.putString("guest_checkbox_Option","nocheckBox");
        edit.commit();
        String strOptions="";
        for(cnt=0;cnt<arrCheckbox.length;cnt++){
            if(arrCheckbox[cnt].isChecked()){
                // Each checked code is appended with a leading comma that substring(1) strips;
                // with cbFour and cbDisel checked the value goes ",4X4" then ",4X4,DSL" and
                // "4X4,DSL" is stored.
                strOptions+=","+strArrCheckbox[cnt];
                edit.putString("guest_checkbox_Option",strOptions.substring(1));
                edit.commit();
            }
        }
    }

    //handling item selected listener.
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        Spinner spinner=(Spinner)adapterView;
        if(spinner.getId()==R.id.spinner_WrapratesGuest_Scan){
            // The item text is mapped to a flag: "Yes" becomes "Y", and any other item becomes
            // "N".
            strWrapRates=spinner.getSelectedItem().toString();
            if(strWrapRates.equals("Yes")){
                strWrapRates="Y";
            }else{
                strWrapRates="N";
            }
            sharedPreferences.edit().putString("guest_warprates",strWrapRates).commit();
            Log.d("json", "onItemSelected: ");
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {}

    //send customer link to the given email.
    @Override
    public void sendlink(String email) {
        progressBar.setVisibility(View.VISIBLE);
        HashMap<String,String> map_Values=new HashMap<>();
        map_Values= new GetHashmap_Values(getActivity()).getMap_Values(map_Values);
        // The common values come first and the link-specific keys are put after them, so these
        // three entries win over any same-named common value.
        map_Values.put("function","sendcustomerlinkonldsplan");
        map_Values.put("order_id","0");
        map_Values.put("Email",email);
        Log.d("json", "onClick: "+map_Values);
        // Same image choice as the rates button: a flag of "1" decodes the odometer image and
        // sends multipart.
        if(sharedPreferences.getString(Guest_More_Products.Prodcut_ODOMETER,null).equals("1")){
            //convert encoded to bitmap.
            decode_to_Bitmap();
            new Json_Response(getActivity(),progressBar,map_Values).multipart_Volley(this,bitmap);
        }else{
            new Json_Response(getActivity(),progressBar,map_Values).call_Webservices(this);
        }
        // The used dialog is dismissed and replaced with a fresh one, so the next send-link click
        // starts from a new dialog.
        dialogueEmail.dismiss();
        dialogueEmail=new AlertDialog.Builder(getActivity(),R.style.AppCompatAlertDialogStyle).create();
    }

    //handling response.
    @Override
    public void update_Response(JSONObject jsonObject) {
        Log.d("json interface", String.valueOf(jsonObject));
        mJsonObject=jsonObject;
        try {
            // A null reply is ignored; a missing "success" or "message" key throws and is only
            // logged.
            if(mJsonObject!=null){
                if(mJsonObject.getInt("success")==1){
                    // On success an email request shows the server message and opens
                    // Guest_More_Products, while a rates request hands the whole reply to
                    // SaveJson_Data.
                    if(isEmail){
                        Toast.makeText(getActivity(),mJsonObject.getString("message"),Toast.LENGTH_LONG).show();
                        ((Drawer_MyPCP)getActivity()).getFragment(new Guest_More_Products(),-1);
                    }else{
                    new SaveJson_Data(getActivity()).save_Json_and_Data(mJsonObject);
                    }
                }else{
                    Toast.makeText(getActivity(),jsonObject.getString("message"),Toast.LENGTH_LONG).show();}
            }
        } catch (Exception e) {
            Log.d("json error",e.getMessage());
        }
    }

    //setting spinner yes/no.
    private void setSpinner_WrapRates() {
        // Position 0 is "No" and 1 is "Yes"; setPreserveData selects by position, so changing this
        // order changes what it restores.
        String[] option={"No","Yes"};

        ArrayAdapter adapter=new ArrayAdapter(getActivity(),android.R.layout.simple_spinner_item,option);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_WrapRates.setAdapter(adapter);
    }
}

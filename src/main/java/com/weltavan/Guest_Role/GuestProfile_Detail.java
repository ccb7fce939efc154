/*
 * Shows the details of a guest contract, all read from the "my_prefs" SharedPreferences file. A
 * spinner lists every contract, deserialized from JSON. Picking one copies its fields into
 * separate preference keys and then refreshes the text views from those keys. The icon buttons
 * swap in other guest fragments through the hosting Drawer_MyPCP activity. The call and email
 * buttons use the inquiry phone and email keys, and the back key clears the back stack and then
 * routes by the "isVcsUser" value.
 */
package com.weltavan.Guest_Role;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weltavan.Navigation_Drawer.DashBoard_MyPCP;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.R;
import com.squareup.picasso.Picasso;
import com.varunest.sparkbutton.SparkButton;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class GuestProfile_Detail extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Holds GuestContract_no items; its selection callback is this fragment's onItemSelected.
     */
    Spinner spinner;
    SparkButton imgBtnProfile, imgBtnInform, imgCar, imgLocation;

    TextView tvVin, tvPurchase, tvContractNo, tvTel, tvAddress, tvCity, tvState, tvZip, tvEmail;
    Button btnCall, btnEmail;

    SharedPreferences sharedPreferences;

    private ImageView imgCompany;

    /**
     * Parallel to arrSharedprefs: the view at index i shows the preference stored under key i, so
     * both arrays must keep the same order and length (nine entries).
     */
    private TextView[] arrTExtViewName;
    private String[] arrSharedprefs;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.adminservice_detail, container, false);
        // Must be assigned before init_Widgets, because that method reads preferences right away
        // to fill the views and the spinner.
        sharedPreferences = getActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);

        init_Widgets(view);
        return view;
    }

    /**
     * Binds the views, registers this fragment as the click and selection listener, then fills the
     * text views from the values already stored. The spinner adapter is set last.
     */
    private void init_Widgets(View view)
    {
        spinner = (Spinner) view.findViewById(R.id.spinnerGuestDetail);
        imgBtnProfile = (SparkButton) view.findViewById(R.id.imgGuestProfile);
        imgBtnInform = (SparkButton) view.findViewById(R.id.imgGuestInformation);
        imgCar = (SparkButton) view.findViewById(R.id.imgBtnGuestCar);
        imgLocation = (SparkButton) view.findViewById(R.id.imgGuestLocation);

        tvVin = (TextView) view.findViewById(R.id.tv_GuestVIN);
        tvPurchase = (TextView) view.findViewById(R.id.tvGuestPuchaser);
        tvContractNo = (TextView) view.findViewById(R.id.tvGuestContractNo);
        tvTel = (TextView) view.findViewById(R.id.tvGuest_Tel);
        tvAddress = (TextView) view.findViewById(R.id.tvGuestAddress);
        tvCity = (TextView) view.findViewById(R.id.tvGuestCity);
        tvState = (TextView) view.findViewById(R.id.tvGuestState);
        tvZip = (TextView) view.findViewById(R.id.tvGuestZip);
        tvEmail = (TextView) view.findViewById(R.id.tvGuestEmail);

        btnCall = (Button) view.findViewById(R.id.btnGuestCall);
        btnEmail = (Button) view.findViewById(R.id.btnGuestEmail);

        imgCompany = (ImageView) view.findViewById(R.id.imgGuestCompany);

        imgBtnInform.setOnClickListener(this);
        imgCar.setOnClickListener(this);
        imgLocation.setOnClickListener(this);

        imgBtnProfile.setOnClickListener(this);

        btnCall.setOnClickListener(this);
        btnEmail.setOnClickListener(this);

        spinner.setOnItemSelectedListener(this);
        setData_To_TextView();

        spinnerContract_Data();
    }

    /**
     * Rebuilds the contract list from the JSON string under "keyarraylist". The TypeToken keeps
     * the generic element type so Gson creates GuestContract_no objects rather than maps.
     * ArrayAdapter shows each item through its toString().
     */
    private void spinnerContract_Data()
    {
        Gson gson = new Gson();
        String json = sharedPreferences.getString("keyarraylist", null);
        Type type = new TypeToken<ArrayList<GuestContract_no>>() {}.getType();
        ArrayList<GuestContract_no> arrayList = gson.fromJson(json, type);

        ArrayAdapter<GuestContract_no> dataAdapter = new ArrayAdapter<GuestContract_no>(getActivity(), android.R.layout.simple_spinner_item, arrayList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Setting the adapter lets the spinner report its initial selection once laid out. That
        // runs onItemSelected, which overwrites the guest keys with the first contract.
        spinner.setAdapter(dataAdapter);
    }

    /**
     * Loads the company logo only when a URL is stored; an empty string skips Picasso and leaves
     * imgCompany as it is.
     */
    private void setData_To_TextView()
    {
        String logoUrl = sharedPreferences.getString("CompanyImage" , "");
        if (!logoUrl.isEmpty())
            Picasso.with(getActivity()).load(logoUrl).into(imgCompany);

        // Example pairing: index 2 links tvContractNo to "guestContract", and index 7 links tvZip
        // to "guestZIp". That key's mixed case must match the key written in onItemSelected.
        arrTExtViewName = new TextView[]{tvVin, tvPurchase, tvContractNo, tvTel, tvAddress, tvCity, tvState, tvZip, tvEmail};
        arrSharedprefs = new String[]{"guestVinContract", "guestName", "guestContract", "guestPhone", "guestAddress",
                                        "guestCity", "guestState", "guestZIp", "guestEmail"};

        for (int i = 0; i < arrTExtViewName.length; i++)
        {
            // A missing key or the literal text "null" both blank the view. Without the continue,
            // the string "null" would be displayed.
            if (sharedPreferences.getString(arrSharedprefs[i], null) == null || sharedPreferences.getString(arrSharedprefs[i], null).equals("null"))
            {
                arrTExtViewName[i].setText("");
                continue;
            }
            arrTExtViewName[i].setText(sharedPreferences.getString(arrSharedprefs[i], null));
        }
    }

    /**
     * popBackStack is asynchronous, so the entry count stays fixed while this loop runs. One pop
     * is queued for each entry, which empties the whole stack once the queue runs.
     */
    private void finish_Fragment()
    {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i)
        {
            fragmentManager.popBackStack();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId())
        {
            case R.id.imgGuestInformation:
                ((Drawer_MyPCP) getActivity()).getFragment(new GuestService_Information(), -1);
                break;

            case R.id.imgBtnGuestCar:
                ((Drawer_MyPCP) getActivity()).getFragment(new GuestCar_Detail(), -1);
                break;

            case R.id.imgGuestLocation:
                ((Drawer_MyPCP) getActivity()).getFragment(new GuestLocation(), -1);
                break;

            case R.id.btnGuestCall:
                // ACTION_CALL dials directly and needs CALL_PHONE. The number comes from
                // "guestInq_Phone", the inquiry number of the selected contract, not the guest's
                // own phone.
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + sharedPreferences.getString("guestInq_Phone", null)));

                // Without the permission, the request is sent through the activity with request
                // code 212. This method does not place the call afterwards, so the user has to tap
                // again once it is granted.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
                {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 212);
                }
                else {
                    startActivity(callIntent);
                }

                break;

            case R.id.btnGuestEmail:

                // The recipient is the inquiry email of the selected contract; it is null if that
                // key was never written.
                String[] TO = {sharedPreferences.getString("guestInq_Email", null)};
                Intent emailIntent = new Intent(Intent.ACTION_SEND);

                // The message/rfc822 type narrows the chooser to apps that handle email. If no app
                // matches, ActivityNotFoundException is caught and a toast is shown instead.
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");

                try {
                    startActivity(Intent.createChooser(emailIntent, "Choose an email client"));
                }
                catch (ActivityNotFoundException ex) {
                    Toast.makeText(getActivity(), "No email client installed", Toast.LENGTH_LONG).show();
                }

                break;

            default:
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

        // Each value is read from spinner.getSelectedItem() rather than from position i. The
        // inquiry, coverage, road and vehicle keys are written here but are not displayed by this
        // fragment.
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString("guestVinContract", ((GuestContract_no) spinner.getSelectedItem()).getVIN());
        editor.putString("guestName", ((GuestContract_no) spinner.getSelectedItem()).getName());
        editor.putString("guestContract", ((GuestContract_no) spinner.getSelectedItem()).getContract());
        editor.putString("guestPhone", ((GuestContract_no) spinner.getSelectedItem()).getTel());
        editor.putString("guestEmail", ((GuestContract_no) spinner.getSelectedItem()).getPrimary_Email());
        editor.putString("guestAddress", ((GuestContract_no) spinner.getSelectedItem()).getAddress());
        editor.putString("guestCity", ((GuestContract_no) spinner.getSelectedItem()).getCity());
        editor.putString("guestState", ((GuestContract_no) spinner.getSelectedItem()).getState());
        editor.putString("guestZIp", ((GuestContract_no) spinner.getSelectedItem()).getZIP());

        editor.putString("guestInq_Phone", ((GuestContract_no) spinner.getSelectedItem()).getInquiryPhone());
        editor.putString("guestInq_Email", ((GuestContract_no) spinner.getSelectedItem()).getInquiryEmail());

        editor.putString("coverageCode_guest", ((GuestContract_no) spinner.getSelectedItem()).getCoverageCode());
        editor.putString("guest_roadTel", ((GuestContract_no) spinner.getSelectedItem()).getRoadTel());
        editor.putString("guest_roadTeXT", ((GuestContract_no) spinner.getSelectedItem()).getRoadText());

        editor.putString("VehMake", ((GuestContract_no) spinner.getSelectedItem()).getMake());
        editor.putString("VehModel", ((GuestContract_no) spinner.getSelectedItem()).getModel());
        editor.putString("VehYear", ((GuestContract_no) spinner.getSelectedItem()).getYear());

        // commit() writes synchronously, so setData_To_TextView below already reads the new
        // contract's values.
        editor.commit();
        setData_To_TextView();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) { }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Back key clears the back stack and returns to the dashboard or contract list
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener()
        {

            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {

                // Only ACTION_DOWN is acted on, so one back press, which also sends ACTION_UP,
                // navigates only once.
                if( event.getAction() == KeyEvent.ACTION_DOWN )
                {
                    if( keyCode == KeyEvent.KEYCODE_BACK )
                    {
                        // The flag is committed before the back stack is cleared and the next
                        // fragment is requested.
                        sharedPreferences.edit().putBoolean("GuestBack", true).commit();
                        finish_Fragment();

                        // When "isVcsUser" is "1", the dashboard opens with argument -2; when the
                        // key is missing or holds any other value, the contract list opens with
                        // -1.
                        if (sharedPreferences.getString("isVcsUser", null) != null &&
                                sharedPreferences.getString("isVcsUser", null).equals("1"))
                        {
                            ((Drawer_MyPCP) getActivity()).getFragment(new DashBoard_MyPCP(),-2);

                        }
                        else {
                            ((Drawer_MyPCP) getActivity()).getFragment(new GuestService_Contract(), -1);
                        }

                        // Returning true consumes the back press so default back handling does not
                        // also run. Other keys and actions return false and pass through.
                        return true;
                    }

                }
                return false;
            }

        } );
    }
}

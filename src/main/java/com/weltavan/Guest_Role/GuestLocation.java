/*
 * Shows the roadside assistance text and phone of the selected guest contract, read from the
 * "my_prefs" preferences under GuestService_Contract's keys, and lets the guest call that number.
 * onCreateView inflates the layout, and init_Widgets binds the views, attaches the click listener
 * and fills the two text fields. onClick either swaps to the profile, information or car tab
 * through Drawer_MyPCP.getFragment or starts the call. onActivityCreated hooks the back key to set
 * GuestBack, clear the back stack and leave the tab set; the host activity must be Drawer_MyPCP,
 * as each navigation casts to it.
 */
package com.weltavan.Guest_Role;

import android.Manifest;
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
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.weltavan.Navigation_Drawer.DashBoard_MyPCP;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.R;
import com.varunest.sparkbutton.SparkButton;

// Location tab of the guest contract viewer: the contract's roadside assistance
public class GuestLocation extends Fragment implements View.OnClickListener {

    SparkButton imgBtnProfile, imgBtnInform, imgCar, imgLocation;
    TextView tvRoadText, tvRoadTel;
    Button btnRoadCall;

    /**
     * Assigned in onCreateView; init_Widgets, onClick and the back handler all read it after that.
     */
    SharedPreferences sharedPreferences;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.guest_location, container, false);
        sharedPreferences = getActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);

        init_Widgets(view);
        return view;
    }

    private void init_Widgets(View view)
    {
        imgBtnProfile = (SparkButton) view.findViewById(R.id.imgGuestProfile);
        imgBtnInform = (SparkButton) view.findViewById(R.id.imgGuestInformation);
        imgCar = (SparkButton) view.findViewById(R.id.imgBtnGuestCar);
        imgLocation = (SparkButton) view.findViewById(R.id.imgGuestLocation);

        tvRoadText = (TextView) view.findViewById(R.id.tvGuestRoad_Text);
        tvRoadTel = (TextView) view.findViewById(R.id.tvGuestRoad_Tel);
        btnRoadCall = (Button) view.findViewById(R.id.btnGuestRoad_Call);

        imgBtnProfile.setOnClickListener(this);
        imgBtnInform.setOnClickListener(this);
        // The location button gets no listener, so it does nothing on this screen; the call button
        // shares this fragment's onClick.
        imgCar.setOnClickListener(this);
        btnRoadCall.setOnClickListener(this);

        setData_To_TextView();
    }

    private void setData_To_TextView()
    {
        // The two arrays pair by index, with text view i filled from key i, so they must keep the
        // same length and order.
        TextView[] arrTExtViewName = new TextView[]{tvRoadText, tvRoadTel};
        String[] arrSharedprefs = new String[]{GuestService_Contract.GUEST_ROAD_TEXT, GuestService_Contract.GUEST_ROAD_TEl};

        for (int i = 0; i < arrTExtViewName.length; i++)
        {
            // Each key must already hold a value, because the getString default is null and equals
            // is called on the result; a stored "null" shows as an empty field.
            if (sharedPreferences.getString(arrSharedprefs[i], null).equals("null"))
            {
                arrTExtViewName[i].setText("");
                continue;
            }
            arrTExtViewName[i].setText(sharedPreferences.getString(arrSharedprefs[i], null));
        }
    }

    private void finish_Fragment()
    {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // popBackStack only queues a pop, so the count does not fall while this loop runs: two
        // entries queue two pops.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i)
        {
            fragmentManager.popBackStack();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId())
        {
            case R.id.imgGuestProfile:
                ((Drawer_MyPCP) getActivity()).getFragment(new GuestProfile_Detail(), -1);
                break;

            case R.id.imgGuestInformation:
                ((Drawer_MyPCP) getActivity()).getFragment(new GuestService_Information(), -1);
                break;

            case R.id.imgBtnGuestCar:
                ((Drawer_MyPCP) getActivity()).getFragment(new GuestCar_Detail(), -1);
                break;

            case R.id.btnGuestRoad_Call:
                // As with the text fields, this key must be set; the text "null" means there is no
                // number, and a toast is shown instead of a call.
                String strRoadTel = sharedPreferences.getString(GuestService_Contract.GUEST_ROAD_TEl, null);
                if (strRoadTel.equals("null"))
                {
                    Toast.makeText(getActivity(), "No Phone is available", Toast.LENGTH_LONG).show();
                    break;
                }

                Intent callIntent = new Intent(Intent.ACTION_CALL);
                // The stored text is appended to "tel:" unchanged.
                callIntent.setData(Uri.parse("tel:" + strRoadTel));

                // ACTION_CALL places the call without the dialer's confirmation, so it needs
                // CALL_PHONE at runtime; without it the permission is requested with code 212 and
                // this press makes no call.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
                {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 212);
                }
                else {
                    startActivity(callIntent);
                }

                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Back key clears the back stack and returns to the dashboard or contract list
        getView().setFocusableInTouchMode(true);
        // Key events reach the root view only while it holds focus.
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener()
        {

            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {

                // Only the press acts; the release of the same key returns false, so one press
                // navigates once.
                if( event.getAction() == KeyEvent.ACTION_DOWN )
                {
                    if( keyCode == KeyEvent.KEYCODE_BACK )
                    {
                        // commit writes the flag synchronously, before the stack is cleared and
                        // the next fragment is requested.
                        sharedPreferences.edit().putBoolean("GuestBack", true).commit();
                        finish_Fragment();

                        // Only an isVcsUser of exactly "1" returns to the dashboard; null or any
                        // other value goes to the contract list.
                        if (sharedPreferences.getString("isVcsUser", null) != null &&
                                sharedPreferences.getString("isVcsUser", null).equals("1"))
                        {
                            ((Drawer_MyPCP) getActivity()).getFragment(new DashBoard_MyPCP(),-2);

                        }
                        else {
                            ((Drawer_MyPCP) getActivity()).getFragment(new GuestService_Contract(), -1);
                        }

                        // true consumes the back key so the activity does not handle it as well.
                        return true;
                    }

                }
                return false;
            }

        } );
    }
}

/*
 * Shows the make, model, year and mileage of the selected guest contract's vehicle, read from the
 * shared "my_prefs" file under keys defined by GuestService_Contract. onCreateView inflates the
 * layout, then init_Widgets binds the views and buttons and fills the text. The profile,
 * information and location buttons swap in the matching tab through Drawer_MyPCP.getFragment.
 * onActivityCreated installs a back-key handler that sets GuestBack, empties the back stack and
 * opens the dashboard or the contract list.
 */
package com.weltavan.Guest_Role;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltavan.Navigation_Drawer.DashBoard_MyPCP;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.R;
import com.varunest.sparkbutton.SparkButton;

// Car tab of the guest contract viewer: the vehicle of the selected contract
public class GuestCar_Detail extends Fragment implements View.OnClickListener {

    SparkButton imgBtnProfile, imgBtnInform, imgCar, imgLocation;
    TextView tvMake, tvModel, tvYear, tvMileage;

    /**
     * Assigned in onCreateView, before init_Widgets, onClick or the back handler read it.
     */
    SharedPreferences sharedPreferences;

    /**
     * Paired by index with arrSharedprefs: text view i is filled from key i, so both arrays must
     * keep the same length and order.
     */
    private TextView[] arrTExtViewName;
    private String[] arrSharedprefs;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.guest_car_detail, container, false);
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

        tvMake = (TextView) view.findViewById(R.id.tvGuestCar_Make);
        tvModel = (TextView) view.findViewById(R.id.tvGuestCar_Model);
        tvYear = (TextView) view.findViewById(R.id.tvGuestCar_Year);
        tvMileage = (TextView) view.findViewById(R.id.tvGuestCar_Mileage);

        imgBtnProfile.setOnClickListener(this);
        imgBtnInform.setOnClickListener(this);
        // The car button gets no listener, so tapping it on this screen does nothing.
        imgLocation.setOnClickListener(this);

        setData_To_TextView();
    }

    private void setData_To_TextView()
    {
        arrTExtViewName = new TextView[]{tvMake, tvModel, tvYear, tvMileage};
        arrSharedprefs = new String[]{GuestService_Contract.GUEST_MAKE, GuestService_Contract.GUEST_MODEL,
                GuestService_Contract.GUEST_YEAR, GuestService_Contract.GUEST_VEHICLE_MILEAGE};

        for (int i = 0; i < arrTExtViewName.length; i++)
        {
            // Each key must already hold a value when the view is built, because the getString
            // default is null and equals is called on the result; a stored text of "null" shows as
            // an empty field.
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
        // popBackStack only queues a pop that runs later, so the count read here does not drop
        // during the loop: with three entries, three pops are queued.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i)
        {
            fragmentManager.popBackStack();
        }
    }

    @Override
    public void onClick(View v) {

        // Each tab button replaces this fragment through the host activity, which must be
        // Drawer_MyPCP or the cast throws ClassCastException.
        switch (v.getId())
        {
            case R.id.imgGuestProfile:
                ((Drawer_MyPCP) getActivity()).getFragment(new GuestProfile_Detail(), -1);
                break;

            case R.id.imgGuestInformation:
                ((Drawer_MyPCP) getActivity()).getFragment(new GuestService_Information(), -1);
                break;

            case R.id.imgGuestLocation:
                ((Drawer_MyPCP) getActivity()).getFragment(new GuestLocation(), -1);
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
        // The root view receives key events only while it holds focus, hence focusable in touch
        // mode and the focus request.
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener()
        {

            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {

                // Only the press acts; the release of the same key falls through to false, so one
                // press navigates once.
                if( event.getAction() == KeyEvent.ACTION_DOWN )
                {
                    if( keyCode == KeyEvent.KEYCODE_BACK )
                    {
                        // commit writes the flag synchronously, before the stack is cleared and
                        // the next fragment is requested.
                        sharedPreferences.edit().putBoolean("GuestBack", true).commit();
                        finish_Fragment();

                        // Only an isVcsUser of exactly "1" goes to the dashboard; null or any
                        // other value goes to the contract list.
                        if (sharedPreferences.getString("isVcsUser", null) != null &&
                                sharedPreferences.getString("isVcsUser", null).equals("1"))
                        {
                            ((Drawer_MyPCP) getActivity()).getFragment(new DashBoard_MyPCP(),-2);

                        }
                        else {
                            ((Drawer_MyPCP) getActivity()).getFragment(new GuestService_Contract(), -1);
                        }

                        // Returning true consumes the back key so the activity does not also act
                        // on it.
                        return true;
                    }

                }
                return false;
            }

        } );
    }
}

/*
 * Shows the profile menu and routes each tapped row to its screen through the host Drawer_MyPCP
 * activity, which must be the activity this fragment runs in, since every click and the back key
 * cast to it. onCreateView binds the rows, makes this fragment their click listener, hides
 * progress bars held in static fields of other classes, and sets row visibility from flags in
 * my_prefs. onActivityCreated then gives the root view focus so the back key opens the dashboard.
 */
package com.weltavan.Profile_MYPCP;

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
import android.widget.LinearLayout;

import com.weltavan.Adaptor_MYPCP.Glovie_Adaptor;
import com.weltavan.Navigation_Drawer.DashBoard_MyPCP;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.R;
import com.weltavan.Referral_Sales_Chat.Sales_Specialist.Sales_Person_Change;

public class Your_Profile extends Fragment implements View.OnClickListener {
    LinearLayout layout_UpdateInfo, layout_UrPrgram_detail, layout_Glovie, layout_BillingSubs, layout_ChangeSale_Person, layoutReferrel, layoutBilling;
    private SharedPreferences sharedPreferences;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.profile_mypcp, container, false);
        sharedPreferences = getActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        layout_UpdateInfo = (LinearLayout) v.findViewById(R.id.layout_UpdateInfo);
        layout_UrPrgram_detail = (LinearLayout) v.findViewById(R.id.layout_UrProgram);
        layout_Glovie = (LinearLayout) v.findViewById(R.id.layout_Glovie);
        layoutBilling = (LinearLayout) v.findViewById(R.id.layout_Billing_Sub);
        layoutReferrel = (LinearLayout) v.findViewById(R.id.layout_refrellPoint);
        layout_BillingSubs = (LinearLayout) v.findViewById(R.id.layout_BillingSubs);
        layout_ChangeSale_Person = (LinearLayout) v.findViewById(R.id.layout_ChangeSalesPerson);

        layout_UpdateInfo.setOnClickListener(this);
        layout_UrPrgram_detail.setOnClickListener(this);
        layout_Glovie.setOnClickListener(this);
        layoutBilling.setOnClickListener(this);
        layoutReferrel.setOnClickListener(this);
        layout_ChangeSale_Person.setOnClickListener(this);

        // Both static progress bars are null until their owning screens have created them, and the
        // NullPointerException is caught so the profile still opens when they are null.
        try {
            Your_Prog_Detail.progressBar.setVisibility(View.GONE);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        try {
            Glovie_Adaptor.progressBar.setVisibility(View.GONE);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // The change-sales-person row is made visible only when the flag is true; otherwise it
        // keeps the visibility the layout gives it.
        if (sharedPreferences.getBoolean(DashBoard_MyPCP.is_SALE_PERSON, false)) {
            layout_ChangeSale_Person.setVisibility(View.VISIBLE);
        }

        // A missing IsMainaintance value defaults to "0", so this row is hidden unless the stored
        // value is exactly "1". This row has no click listener of its own, and billing taps are
        // handled through layout_Billing_Sub.
        if (sharedPreferences.getString("IsMainaintance", "0").equals("1")) {
            layout_BillingSubs.setVisibility(View.VISIBLE);
        } else {
            layout_BillingSubs.setVisibility(View.GONE);
        }

        return v;
    }

    /**
     * popBackStack only queues a pop, so the entry count read in the loop condition does not drop
     * while looping. With three entries, three pops are queued and run later.
     */
    private void finish_Fragment() {
        FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
        for (int i = 0; i < supportFragmentManager.getBackStackEntryCount(); i++) {
            supportFragmentManager.popBackStack();
        }
    }

    @Override
    public void onClick(View view) {
        // Each case opens a new instance of the matching screen with the same -1 argument, and an
        // unknown id does nothing.
        switch (view.getId()) {
            case R.id.layout_UpdateInfo:
                ((Drawer_MyPCP) getActivity()).getFragment(new UpdateProfile(), -1);
                break;
            case R.id.layout_UrProgram:
                ((Drawer_MyPCP) getActivity()).getFragment(new Your_Prog_Detail(), -1);
                break;
            case R.id.layout_Glovie:
                ((Drawer_MyPCP) getActivity()).getFragment(new Glovie(), -1);
                break;
            case R.id.layout_ChangeSalesPerson:
                ((Drawer_MyPCP) getActivity()).getFragment(new Sales_Person_Change(), -1);
                break;
            case R.id.layout_refrellPoint:
                ((Drawer_MyPCP) getActivity()).getFragment(new RefrellPoint(), -1);
                break;
            case R.id.layout_Billing_Sub:
                ((Drawer_MyPCP) getActivity()).getFragment(new Billing_Payment(), -1);
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The root view must be focusable in touch mode and hold focus, or its key listener would
        // not receive the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down back press is handled, and it is consumed by swapping in the
                // dashboard with -2. The matching key-up and all other keys return false so they
                // are passed on.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        ((Drawer_MyPCP) getActivity()).getFragment(new DashBoard_MyPCP(), -2);
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        });
    }
}

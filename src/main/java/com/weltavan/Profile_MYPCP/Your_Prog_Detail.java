package com.weltavan.Profile_MYPCP;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.R;

// "Your Program": no server function is named for it, so it shows what the sign-in (prefs)
// and the dashboard's customerhome reply (kept by Drawer_MyPCP) already hold
public class Your_Prog_Detail extends Fragment {

    // hidden by Your_Profile when it is shown again
    public static ProgressBar progressBar;
    private SharedPreferences sharedPreferences;
    TextView tvProgCustomer, tvProgValidity, tvProgStatus;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.your_prog_detail, container, false);
        sharedPreferences = getActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        progressBar = (ProgressBar) v.findViewById(R.id.pbProgDetail);
        tvProgCustomer = (TextView) v.findViewById(R.id.tvProgCustomer);
        tvProgValidity = (TextView) v.findViewById(R.id.tvProgValidity);
        tvProgStatus = (TextView) v.findViewById(R.id.tvProgStatus);
        setProgram_Data();
        return v;
    }

    private void setProgram_Data() {
        Drawer_MyPCP drawer = (Drawer_MyPCP) getActivity();

        tvProgCustomer.setText(sharedPreferences.getString("CustomerName", null) + " " + "(" + sharedPreferences.getString("userKey", null) + ")");

        // ValidityDate of customerhome; VCS users don't get one
        if (drawer.strCountDown != null) {
            tvProgValidity.setText("Valid until:" + "\n" + drawer.strCountDown);
        }

        if (drawer.expired == 1 || drawer.cancelled == 1) {
            tvProgStatus.setVisibility(View.VISIBLE);
            tvProgStatus.setText(drawer.strExpiresMsg);
        }
    }
}

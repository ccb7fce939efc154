/*
 * Order-confirmation fragment. It shows an order number, email and phone taken from static fields
 * that must be set before it is created. The order ID "-1" switches to a list built from
 * AddCart.listOrder_Id. Tapping the email or phone starts a mail chooser or a phone call. When the
 * "guetsInfoSuccess" flag is set, a stored PDF is opened shortly after the view appears. A key
 * listener on the root view sends the back button to a product screen, depending on the saved role
 * ID and that flag.
 */
package com.weltavan.ShoppingAndPayment;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weltavan.Adaptor_MYPCP.Shop_OrdeId_Adaptor;
import com.weltavan.Guest_Role.Guest_More_Products;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.R;

import java.util.List;

public class Shop_Order_Success extends Fragment implements View.OnClickListener {

    /**
     * Static values, shared across instances and read when the view is built; they must be
     * assigned before the fragment is shown.
     */
    public static String strOrderID;
    public static String strCall;
    public static String strEmail;
    TextView tvEmail, tvCall, tvOrderID;
    ListView lvOrder_Id;
    private SharedPreferences sharedPreferences;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialogue_shop_success, container, false);
        sharedPreferences = getActivity().getSharedPreferences("my_prefs", 0);
        init_Widgets(view);


        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (sharedPreferences.getBoolean("guetsInfoSuccess", false)) {
            // The PDF opens 500 ms after the view is created, rather than during view setup.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Reads the PDF address stored in "my_prefs" under "guestInfoPdf".
                    Uri path = Uri.parse(sharedPreferences.getString("guestInfoPdf", null));

                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(path, "application/pdf");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "PDF Reader application is not installed in your device", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse("http://docs.google.com/viewer?url=" + sharedPreferences.getString("guestInfoPdf", null)), "text/html");
                        startActivity(intent);

                    }
                }
            }, 500);
        }
    }

    private void init_Widgets(View view) {
        tvEmail = (TextView) view.findViewById(R.id.tv_Shop_Order_Email);
        tvCall = (TextView) view.findViewById(R.id.tv_Shop_Order_Phone);
        tvOrderID = (TextView) view.findViewById(R.id.tv_Shop_OrderID);

        lvOrder_Id = (ListView) view.findViewById(R.id.lvshop_success);
        try {
            // A null strOrderID shows "Order # null", and the equals call below then throws; the
            // catch block lets the click listeners still be attached.
            tvOrderID.setText("Order # " + strOrderID);
            tvEmail.setText(strEmail);
            tvCall.setText(strCall);

            // "-1" means multiple orders: the list is shown and the single order label is hidden.
            if (strOrderID.equals("-1")) {
                lvOrder_Id.setVisibility(View.VISIBLE);
                tvOrderID.setVisibility(View.GONE);
                listview_Data();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        tvEmail.setOnClickListener(this);
        tvCall.setOnClickListener(this);


    }

    private void listview_Data() {
        Shop_OrdeId_Adaptor shop_ordeId_adaptor = new Shop_OrdeId_Adaptor(getActivity(), AddCart.listOrder_Id);
        lvOrder_Id.setAdapter(shop_ordeId_adaptor);

    }

    public Fragment getTopFragment() {
        FragmentManager manger = getActivity().getSupportFragmentManager();
        Fragment frag = null;
        List<Fragment> fragmentList = manger.getFragments();
        // Walks from the end of the fragment list and returns the first non-null entry; it returns
        // null if the list is empty or holds only nulls.
        for (int i = fragmentList.size() - 1; i >= 0; i--) {
            frag = fragmentList.get(i);
            if (frag != null) {
                return frag;// return the top fragment
            }
        }
        return frag;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_Shop_Order_Email:
                send_Email(strEmail);
                break;
            case R.id.tv_Shop_Order_Phone:
                make_Call(strCall);
                break;

        }
    }

    private void send_Email(String to) {

        try {
            // The literal text "null" is treated as no address. A real null reference throws at
            // to.equals, and the outer catch logs it.
            if (to.equals("null") || to.equals(null)) {
                Toast.makeText(getActivity(), "No email", Toast.LENGTH_LONG).show();
            } else {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");

                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");

                try {
                    startActivity(Intent.createChooser(emailIntent, "Choose an email client"));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getActivity(), "No email client installed", Toast.LENGTH_LONG).show();
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void make_Call(String call) {
        try {
            // The literal text "null" means no number is available. A null reference throws here
            // and is dropped by the empty catch below.
            if (call.equals("null") || call.equals(null)) {
                Toast.makeText(getActivity(), "No Phone is available", Toast.LENGTH_LONG).show();
            } else {
                int ET_PERMISSION = 212;
                int storagePermissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.CALL_PHONE);

                // Without CALL_PHONE permission the code only requests it, with request code 212,
                // and places no call; the user has to tap again after granting it.
                if (storagePermissionCheck != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.CALL_PHONE},
                            ET_PERMISSION);
                } else {
                    Intent intentCall = new Intent(Intent.ACTION_CALL);
                    intentCall.setData(Uri.parse("tel:" + call));
                    startActivity(intentCall);
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The root view must be focusable and focused, or its key listener receives no back-key
        // events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        Log.d("json", "press back");
                        // Role IDs "3", "1", "2" and "7" clear the PDF flag and open the product
                        // screen with the argument -2. Otherwise, a set flag opens it with -1 and
                        // the flag stays set.
                        if (sharedPreferences.getString("user_cizacl_role_id", null) != null && (sharedPreferences.getString("user_cizacl_role_id", null).equals("3")
                                || sharedPreferences.getString("user_cizacl_role_id", null).equals("1")
                                || sharedPreferences.getString("user_cizacl_role_id", null).equals("2")
                                || sharedPreferences.getString("user_cizacl_role_id", null).equals("7"))) {
                            sharedPreferences.edit().putBoolean("guetsInfoSuccess", false).commit();
                            ((Drawer_MyPCP) getActivity()).getFragment(new Guest_More_Products(), -2);
                            return true;
                        } else if (sharedPreferences.getBoolean("guetsInfoSuccess", false)) {
                            ((Drawer_MyPCP) getActivity()).getFragment(new Guest_More_Products(), -1);
                            return true;
                        } else {
                            // Returning false leaves the back press to the default handling; the
                            // true branches above consume it.
                            return false;
                        }
                    }
                }
                return false;
            }
        });

    }
}

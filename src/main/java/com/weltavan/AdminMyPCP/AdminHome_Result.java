/*
 * Shows the admin contract search results held in AdminHome.listAdminResult as a list, or a
 * message when the list gives no rows. Tapping a row copies that row's fields into the "my_prefs"
 * shared preferences and asks the hosting Drawer_MyPCP activity to switch to Admin_Redeem.
 * onCreateView must run before onViewCreated, because the list setup and the click handler use the
 * preferences and the message view it sets.
 */
package com.weltavan.AdminMyPCP;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.weltavan.Adaptor_MYPCP.AdminHome_Result_Adaptor;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.R;

import java.util.HashMap;

public class AdminHome_Result extends Fragment {

    /**
     * Opened in onCreateView; the click handler writes the chosen row into it.
     */
    SharedPreferences sharedPreferences;
    ListView lv_ContarctResult;
    TextView tvNoResult;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.adminresult, container, false);
        sharedPreferences = getActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        init_Widgets(view);

        return view;
    }

    private void init_Widgets(View view) {
        // This view is only shown when setData_ListView finds no rows.
        tvNoResult = (TextView)view.findViewById(R.id.tvNoReEsult);
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        lv_ContarctResult = (ListView) v.findViewById(R.id.lv_AdminResult);

     // Runs after tvNoResult was found in onCreateView, which the empty branch needs.
     setData_ListView();

        lv_ContarctResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                try {

                    // The adapter is built on this same list, so row position n maps to list entry
                    // n.
                    HashMap<String, String> map = AdminHome.listAdminResult.get(position);
                    editor.putString("CustomerName_Result", map.get("CustomerName_Result"));
                    editor.putString("ContractNoResult", map.get("ContractNoResult"));
                    editor.putString("VIN_Result", map.get("VIN_Result"));
                    editor.putString("PlanDesc", map.get("PlanDesc"));
                    editor.putString("StatusContract", map.get("StatusContract"));
                    editor.putString("AdminContractID", map.get("AdminContractID"));
                    editor.putString("CustomerID", map.get("CustomerID"));
                    editor.putString("Status", map.get("Status"));
                    editor.putString("ExpiryReason", map.get("ExpiryReason"));
                    editor.putString("CancellationReason", map.get("CancellationReason"));
                    // commit writes synchronously, so the values are stored before the fragment
                    // switch below.
                    editor.commit();

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                ((Drawer_MyPCP) getActivity()).getFragment(new Admin_Redeem(), -1);

            }
        });
    }

    private void setData_ListView() {

        try {

            AdminHome_Result_Adaptor adaptor = new AdminHome_Result_Adaptor(getActivity(), AdminHome.listAdminResult);

            // With zero rows the ListView gets no adapter and AdminHome.strNoResult_Msg is shown
            // instead.
            if (adaptor.getCount() != 0) {
                lv_ContarctResult.setAdapter(adaptor);
            } else {
                tvNoResult.setText(AdminHome.strNoResult_Msg);
                tvNoResult.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }

    }

}

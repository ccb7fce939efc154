/*
 * Shows the admin remaining-services screen and exposes its list view and empty-state text through
 * static fields so other code can fill them. onCreateView inflates the layout and finds the text
 * view. onViewCreated then finds the list view and starts an empty row list.
 * setListViewHeightBasedOnChildren sizes any list to its full content.
 */
package com.weltavan.Adaptor_MYPCP;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weltavan.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AdminRemaining_Services extends Fragment {
    SharedPreferences sharedPreferences;
    /**
     * These are static, so each new fragment view replaces the widgets held here; until the first
     * view is created they are null.
     */
    public static ListView lv_Admin_RemaingServices;
    public static TextView tvNoRedeem;
    ArrayList<HashMap<String, String>> listRemainServices;
    private ProgressBar progressCircle;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.admin_remain_services, container, false);
        sharedPreferences = getActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        init_Widgets(view);
        return  view;
    }

    private void init_Widgets(View view) {


        tvNoRedeem = (TextView)view.findViewById(R.id.tvNoRedeem);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listRemainServices = new ArrayList<>();
        lv_Admin_RemaingServices = (ListView) view.findViewById(R.id.lvAdminRemainServices);;
    }

    /**
     * Makes the list tall enough to show every row at once by measuring each row from its adapter
     * and adding the dividers; a list with no adapter is left unchanged. Example: three rows of 40
     * px with a 2 px divider give 120 + 2 × 2 = 124 px.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;

        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row view is passed back as convertView, so an adapter that recycles
            // measures every row in one view. The first row gets width params because a view
            // inflated without a parent has none.
            view = listAdapter.getView(i, view, listView);
            if (i == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }
}

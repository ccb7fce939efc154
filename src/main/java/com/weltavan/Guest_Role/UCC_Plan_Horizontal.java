/*
 * Shows the guest's scanned coverage plans in a vertical RecyclerView with a coverage filter
 * spinner. onCreateView inflates the layout once, builds the full list from the "planScan" JSON in
 * shared preferences, then fills the spinner from that list's section headers. Choosing a spinner
 * entry rebuilds the list for all plans or for one plan and sets a new HorizontalAdapter. The list
 * and the preferences handle are static, so all instances of this fragment share them.
 */
package com.weltavan.Guest_Role;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.weltavan.Adaptor_MYPCP.HorizontalAdapter;
import com.weltavan.Guest_Role.Model_Classes.SingleItemModel;
import com.weltavan.Item_Interface.ChildItem_Lv;
import com.weltavan.Item_Interface.Item_MYPCP;
import com.weltavan.Item_Interface.Section_Lv;
import com.weltavan.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UCC_Plan_Horizontal extends Fragment implements
        AdapterView.OnItemSelectedListener,
        View.OnTouchListener {
    View view;
    static SharedPreferences sharedPreferences;
    RecyclerView rv_horizontal;
    LinearLayout layoutFilter;
    HorizontalAdapter horizontalAdapter;
    private Spinner spinnerCoverage;
    private boolean userSelect = false;
    private JSONObject jsonObject;
    private JSONArray jsonArray, jsonNestedArray;
    /**
     * Holds a mix of Section_Lv headers and ChildItem_Lv rows; it is replaced on every rebuild, so
     * after filtering it holds only the chosen plan.
     */
    private static ArrayList<Item_MYPCP> listSection;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is kept in a field, so a later onCreateView returns the same view without
        // parsing again.
        if (view == null) {
            view = inflater.inflate(R.layout.guest_horizontal, null);
            sharedPreferences = getActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);

            Log.d("json", "uuc prodcut");

            init_Widgets(view);
            // This must run before setSpinnerCoverage, which reads the section headers this call
            // puts in listSection.
            setData_ListView(-1);
            setSpinnerCoverage();
        }


        return view;
    }

    private void init_Widgets(View view) {
        rv_horizontal = (RecyclerView) view.findViewById(R.id.my_recycler_view);
        layoutFilter = (LinearLayout) view.findViewById(R.id.layoutPlantype);
        spinnerCoverage = (Spinner) view.findViewById(R.id.spinner_CoverageFilter);

        layoutFilter.setVisibility(View.GONE);

        spinnerCoverage.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.spinner_CoverageFilter:
                Spinner spinner = (Spinner) parent;
                int SelectedItem = spinner.getSelectedItemPosition();
                Log.d("json position", String.valueOf(SelectedItem));
                // Spinner entries are "ALL COVERAGES" followed by one coverage group per plan, so
                // position p stands for plan p-1: position 2 shows only plans[1].
                if (spinner.getSelectedItem().toString().equals("ALL COVERAGES"))
                    setData_ListView(-1);
                else
                    setData_ListView(SelectedItem);
                break;

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        userSelect = true;
        return false;
    }

    private void setData_ListView(int spinnerID) {
        Log.d("json", "listview");
        String strDescr = "";
        String strMiles = "";
        String strMonth = "";

        ArrayList<SingleItemModel> ar = null;
        listSection = new ArrayList<>();
        try {
            // The plan's order_id is saved with commit, which writes synchronously, before the
            // list is built.
            jsonObject = new JSONObject(sharedPreferences.getString("planScan", null));
            sharedPreferences.edit().putString(Guest_Plan_Detail.GUEST_ORDER_ID, jsonObject.getString("order_id")).commit();
            jsonArray = jsonObject.getJSONArray("plans");

            Log.d("json guest plan detail", String.valueOf(jsonArray));
            int start, end;
            if (spinnerID == -1) {
                start = 0;
                end = jsonArray.length();
            } else {
                // spinner position 0 is "ALL COVERAGES", so plan index is shifted by one
                start = spinnerID - 1;
                end = spinnerID;
            }
            for (int i = start; i < end; i++) {
                JSONObject jsonObjectNested = jsonArray.getJSONObject(i);
                listSection.add(new Section_Lv(jsonObjectNested.getString("CoverageGroup"), jsonObjectNested.getString("CoverageGroup")));
                JSONObject jsonObjectdetail = jsonObjectNested.getJSONObject("Detail");
                // Each key of the Detail object becomes one child row; an empty Detail makes
                // names() return null, which throws and ends the build at that point.
                for (int j = 0; j < jsonObjectdetail.names().length(); j++) {
                    JSONObject jsonObject_inside_detail = jsonObjectdetail.getJSONObject(jsonObjectdetail.names().getString(j));
                    ar = new ArrayList<SingleItemModel>();
                    strMonth = jsonObject_inside_detail.getString("CoverageTermDisplayMonths");
                    strMiles = jsonObject_inside_detail.getString("CoverageTermDisplayMiles");

                    jsonNestedArray = jsonObject_inside_detail.getJSONArray("Surcharge");
                    strDescr = "";
                    // The first model in each row is the base term, with empty description, cost
                    // and price.
                    modelClass_AddData(strDescr, "", "", strMonth, strMiles, jsonObject_inside_detail.getString("RateChartCellID"), jsonObject_inside_detail.getString("RatedPrice"), jsonObjectNested.getString("CoverageGroup"), ar);
                    for (int k = 0; k < jsonNestedArray.length(); k++) {
                        JSONObject cityObj = jsonNestedArray.getJSONObject(k);
                        // Each surcharge becomes a model whose ID joins VehicleID, RateChartFeeID,
                        // Range and RangeType with commas, with Amount as cost and "0" as price.
                        strDescr = cityObj.getString("VehicleID") + "," + cityObj.getString("RateChartFeeID") + "," + cityObj.getString("Range") + "," + cityObj.getString("RangeType");
                        // The last three arguments come in a different order from the base call,
                        // so here planDesc, planCode and prefix get the coverage group, cell id
                        // and rated price.
                        modelClass_AddData(strDescr, cityObj.getString("Amount"), "0", strMonth, strMiles, jsonObjectNested.getString("CoverageGroup"), jsonObject_inside_detail.getString("RateChartCellID"), jsonObject_inside_detail.getString("RatedPrice"), ar);
                    }
                    // Cell id and rated price fill the month and mile slots, so this row's
                    // getMonth returns the cell id and getMiles the rated price.
                    ChildItem_Lv childItem_lv = new ChildItem_Lv(jsonObject_inside_detail.getString("RateChartCellID"), jsonObject_inside_detail.getString("RatedPrice"), "", "", "", "");
                    childItem_lv.setAr(ar);
                    childItem_lv.setSC_Desc(jsonObjectNested.getString("CoverageGroup"));
                    listSection.add(childItem_lv);

                }
            }

        } catch (Exception e) {
            // A parse failure is only logged; the adapter below is still set with whatever rows
            // were added before it.
            Log.d("json", e.getMessage());
        }
        rv_horizontal.setHasFixedSize(true);

        // Each call makes a new adapter and layout manager, replacing the previous ones.
        HorizontalAdapter horizontalAdapter = new HorizontalAdapter(getActivity(), listSection);

        rv_horizontal.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false));
        rv_horizontal.setAdapter(horizontalAdapter);

    }

    /**
     * Builds one SingleItemModel from positional strings and appends it to ar: strD1 to strD5 fill
     * ID, cost, price, month and mileage, and the last three fill planDesc, planCode and prefix.
     */
    private void modelClass_AddData(String strD1, String strD2, String strD3, String strD4, String strD5, String RateChartCellID, String price, String Prefix, ArrayList<SingleItemModel> ar) {
        SingleItemModel singleItem = new SingleItemModel();
        singleItem.setID(strD1);
        singleItem.setCost(strD2);
        singleItem.setPrice(strD3);
        singleItem.setMonth(strD4);
        singleItem.setMileage(strD5);
        singleItem.setPlanDesc(RateChartCellID);
        singleItem.setPlanCode(price);
        singleItem.setPrefix(Prefix);

        ar.add(singleItem);
    }

    private void setSpinnerCoverage() {

        List<String> categories = new ArrayList<String>();
        categories.add("ALL COVERAGES");
        Log.d("json size", String.valueOf(listSection.size()));
        // Only Section_Lv headers are taken, and their getMiles returns the coverage group, so the
        // spinner lists one name per plan in list order.
        for (int i = 0; i < listSection.size(); i++) {
            if (listSection.get(i).islvSection()) {
                Log.d("jsonmiles", listSection.get(i).getMiles());
                categories.add(listSection.get(i).getMiles());
            }
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, categories);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCoverage.setAdapter(dataAdapter);
    }
}

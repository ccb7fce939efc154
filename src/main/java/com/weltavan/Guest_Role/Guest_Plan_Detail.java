/*
 * Shows a guest's plan options from a JSON string saved under "planScan" in the "my_prefs"
 * preferences. Each plan becomes a header row followed by one row per entry in its "plansdetail"
 * array, and Guest_Plan_Adaptor displays the rows. Tapping a header opens that plan's PDF through
 * a web document viewer. Tapping a detail row saves that row's values, the order id and a derived
 * plan type back to preferences, then shows Dialogue_More_Product when "isrevoke" is "1" or
 * switches to Guest_Plan_Detail_Customize through the Drawer_MyPCP activity. The click listener
 * reads listSection and jsonObject, which setData_ListView fills at the end of onViewCreated.
 */
package com.weltavan.Guest_Role;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weltavan.Adaptor_MYPCP.Guest_Plan_Adaptor;
import com.weltavan.Ancillary_Coverages.Dialogue_More_Product;
import com.weltavan.Item_Interface.ChildItem_Lv;
import com.weltavan.Item_Interface.Item_MYPCP;
import com.weltavan.Item_Interface.Section_Lv;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.Network_Volley.HttpStringRequest;
import com.weltavan.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Guest_Plan_Detail extends Fragment {
    private ProgressBar progressCircle;
    private TextView tvNoData;
    /**
     * Parsed root of the "planScan" JSON; the click handler later reads order_id, isrevoke,
     * DealerTitle and DealerPhoneNo from it.
     */
    private JSONObject jsonObject;
    private ListView lvPlan;
    private SharedPreferences sharedPreferences;
    private HttpStringRequest stringRequest;
    private ArrayList<HashMap<String, String>> listPlan;
    private JSONArray jsonArray;
    private JSONArray jsonNestedArray;
    /**
     * Rows in display order, so a ListView position indexes straight into this list for both the
     * adapter and the click handler.
     */
    private ArrayList<Item_MYPCP> listSection;

    public static String GUEST_ORDER_ID = "guestOrderid";
    public static String GUEST_PDF1 = "pdf1";
    public static String GUEST_PDF2 = "pdf2";
    public static String GUEST_PDFSpp = "pdfspp";
    public static String GUEST_PLAN_TYPE = "plantype";
    public static String GUEST_PDF = "pdf_url";
    public static String SC_PLAN_DESC = "scPlanDescription";
    /**
     * These keys serve twice: as JSON field names during parsing and as preference keys when a
     * detail row is chosen.
     */
    public static String MONTH = "months";
    public static String MILES = "odometer";
    public static String PRICE = "customerCost";
    public static String DEDUCTIBLE_AMOUNT = "deductibleAmount";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.guest_plan_detail, container, false);
        sharedPreferences = getActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        init_Widgets(view);
        return view;
    }

    private void init_Widgets(View view) {
        progressCircle = (ProgressBar) view.findViewById(R.id.pbGuest_Plan);
        tvNoData = (TextView) view.findViewById(R.id.tvNoGuest_PlanData);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sharedPreferences = getActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        listPlan = new ArrayList<>();
        lvPlan = (ListView) view.findViewById(R.id.lvGuest_Plan_Detail);
        lvPlan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // Header rows report true here; any other row is cast to ChildItem_Lv below.
                if (listSection.get(position).islvSection()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The header's PDF address is appended to the viewer query, and the intent
                    // goes to whatever app handles ACTION_VIEW for it.
                    intent.setDataAndType(Uri.parse("http://docs.google.com/viewer?url=" + ((Section_Lv) listSection.get(position)).getPDF()), "text/html");
                    startActivity(intent);
                } else {
                    try {
                        String PdfUrl = ((ChildItem_Lv) listSection.get(position)).getPDF();
                        // Plan type is the three characters before the file extension
                        String planType = PdfUrl.substring(PdfUrl.length() - 7, PdfUrl.length() - 4);
                        // For a URL ending in "planABC.pdf", length-7 to length-4 selects "ABC".
                        Log.d("json", planType);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString(PRICE, ((ChildItem_Lv) listSection.get(position)).getPrice());
                        editor.putString(MILES, ((ChildItem_Lv) listSection.get(position)).getMiles());
                        editor.putString(MONTH, ((ChildItem_Lv) listSection.get(position)).getMonth());
                        editor.putString(DEDUCTIBLE_AMOUNT, ((ChildItem_Lv) listSection.get(position)).getDeductible());
                        editor.putString(GUEST_PDF, ((ChildItem_Lv) listSection.get(position)).getPDF());
                        editor.putString(SC_PLAN_DESC, ((ChildItem_Lv) listSection.get(position)).getPlan());
                        // If order_id is missing, getString throws before commit, so none of this
                        // row's values are saved.
                        editor.putString(GUEST_ORDER_ID, jsonObject.getString("order_id"));
                        editor.putString(GUEST_PLAN_TYPE, planType);
                        editor.putBoolean("seekboolean", false);
                        editor.putBoolean(Guest_UserInfo.strGuestInfo_Boolean, false);
                        // commit writes synchronously, so the next screen reads the new values at
                        // once.
                        editor.commit();

                        // isrevoke must be present and exactly "1" to show the dealer dialogue
                        // instead of opening the customize screen.
                        if (jsonObject.getString("isrevoke").equals("1")) {
                            new Dialogue_More_Product(getActivity()).show_dialogue(jsonObject.getString("DealerTitle"), jsonObject.getString("DealerPhoneNo"));
                        } else {
                            Fragment fragment = new Guest_Plan_Detail_Customize();
                            ((Drawer_MyPCP) getActivity()).getFragment(fragment, -1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Runs after the listener is attached; clicks cannot arrive before the list and JSON are
        // filled.
        setData_ListView();
    }

    private void setData_ListView() {
        Guest_Plan_Adaptor adapter;
        // A fresh list on each call, so rows are never duplicated from an earlier load.
        listSection = new ArrayList<Item_MYPCP>();
        try {
            // If "planScan" was never saved, getString returns null and the JSONObject constructor
            // fails; the catch below then leaves the list empty.
            jsonObject = new JSONObject(sharedPreferences.getString("planScan", null));
            jsonArray = jsonObject.getJSONArray("plans");
            Log.d("json guest plan detail", String.valueOf(jsonArray));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo = jsonArray.getJSONObject(i);
                // Two plans with three and two details give seven rows: header, three children,
                // header, two children.
                listSection.add(new Section_Lv(jo.getString(SC_PLAN_DESC), jo.getString(GUEST_PDF)));
                String PDf_Url = jo.getString(GUEST_PDF);
                String Plan = jo.getString(SC_PLAN_DESC);
                jsonNestedArray = jo.getJSONArray("plansdetail");
                for (int j = 0; j < jsonNestedArray.length(); j++) {
                    JSONObject ja = jsonNestedArray.getJSONObject(j);
                    // Each child carries its parent's PDF and description, so a click needs no
                    // lookup of the header row.
                    listSection.add(new ChildItem_Lv(ja.getString(MONTH), ja.getString(MILES), ja.getString(PRICE), ja.getString(DEDUCTIBLE_AMOUNT), PDf_Url, Plan));
                }
            }

            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Stored only if every plan parsed; a missing pdf1, pdf2 or pdfspp field throws and
            // skips this commit.
            editor.putString(GUEST_PDF1, jsonObject.getString(GUEST_PDF1));
            editor.putString(GUEST_PDF2, jsonObject.getString(GUEST_PDF2));
            editor.putString(GUEST_PDFSpp, jsonObject.getString(GUEST_PDFSpp));
            editor.commit();

        } catch (Exception e) {
            // Rows added before the failure are kept, so a partly parsed list can still be shown.
            e.printStackTrace();
        }
        // The adapter is set even after a failure, showing whatever rows were collected.
        adapter = new Guest_Plan_Adaptor(getActivity(), listSection);
        lvPlan.setAdapter(adapter);
    }
}

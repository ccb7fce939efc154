/*
 * Shows a paged list of pending ancillary items loaded from a web service, with pull-to-refresh
 * and loading more rows as the user scrolls. The view is inflated once and kept, and on that first
 * creation an empty adapter, the refresh control, a first "data" request and the scroll listener
 * are set up. Each request is built by getHashmap_Values, which also records its mode in strData,
 * so update_Response can choose whether to replace the list or append to it. Rows are HashMaps
 * keyed by the PENDING_ANCILLARY_* constants, which are also the JSON field names read from each
 * response item. Shared preferences supply the credentials and a flag that onResume uses to drop
 * the row at selectedPosition.
 */
package com.weltavan.Ancillary_Coverages;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.weltavan.Network_Volley.Json_Callback;
import com.weltavan.Network_Volley.Json_Response;
import com.weltavan.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pending_Ancillary_Product extends Fragment implements Json_Callback,
        SwipeRefreshLayout.OnRefreshListener {
    /**
     * Set to true when onCreateView hands back the kept view, so onViewCreated skips setup and
     * does not rebuild the list, listeners or first request.
     */
    boolean isView = false;
    private View view;
    /**
     * Each constant is both a JSON field name in a "pendinglist" item and a key in the row map;
     * PENDING_ANCILLARY_ORDER_ID is also the shared-preferences key for the removal flag read in
     * onResume.
     */
    public static final String PENDING_ANCILLARY_TITLE = "product_title";
    public static final String PENDING_ANCILLARY_DATE = "OrderDate";
    public static final String PENDING_ANCILLARY_VIN = "vin";
    public static final String PENDING_ANCILLARY_EMAIL = "PrimaryEmail";
    public static final String PENDING_ANCILLARY_IMG = "featured_img";
    public static final String PENDING_ANCILLARY_ORDER_ID = "order_id";
    public static final String PENDING_ANCILLARY_PLAN = "Plan";
    public static final String PENDING_ANCILLARY_MONTH = "Plan_Month";
    public static final String PENDING_ANCILLARY_MILES = "Plan_Mileage";
    public static final String PENDING_ANCILLARY_PRICE = "CustomerPrice";
    private ListView lvPending_Ancillary;
    private Pending_Ancillary_Product_Adaptor pendingAncillaryProductAdaptor;
    ArrayList<HashMap<String, String>> listPending_Ancillary;
    private Json_Callback json_callback;
    private JSONArray jsonArray;
    private JSONObject jsonObject;
    /**
     * strOffset is sent with every request, set back to "0" by onRefresh and replaced by the
     * server's "offset" after each success; strData holds the mode of the most recently built
     * request.
     */
    private String strOffset = "0", strData;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView tvNo_Pending_Ancillary;
    private AVLoadingIndicatorView pbLoadMore;
    private SharedPreferences sharedPreferences;
    /**
     * Index of the row onResume removes; -1 means none. Being static, it is shared by every
     * instance of this fragment.
     */
    public static int selectedPosition;
    public AlertDialog alertDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // The inflated view is kept in a field, so later calls return the same hierarchy and its
        // widgets instead of inflating again.
        if (view == null) {
            selectedPosition = -1;
            view = inflater.inflate(R.layout.pending_ancillary_product, container, false);
            alertDialog = new AlertDialog.Builder(getActivity()).create();
            sharedPreferences = getActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
            init_Widgets(view);
        } else {
            isView = true;
        }
        return view;
    }

    private void init_Widgets(View v) {
        pbLoadMore = v.findViewById(R.id.pb_pending_ancillary);
        tvNo_Pending_Ancillary = v.findViewById(R.id.tvNo_pending_ancillary);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (!isView) {
            listPending_Ancillary = new ArrayList<>();
            json_callback = this;
            lvPending_Ancillary = view.findViewById(R.id.lv_pending_ancillary);

            // The adapter is attached to the still-empty list before the first request, so
            // update_Response can call notifyDataSetChanged on it.
            setlistview_Empty_Adaptor();

            swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.sr_pending_ancillary);
            swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.dodgerblue),
                    getResources().getColor(R.color.orange), getResources().getColor(R.color.blue),
                    getResources().getColor(R.color.gray));
            swipeRefreshLayout.setOnRefreshListener(this);
            // The first load is posted to the refresh layout, so it runs after the current setup
            // returns; it goes out in "data" mode with offset "0".
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);

                    new Json_Response(getActivity(), pbLoadMore, getHashmap_Values("data"))
                            .call_Webservices(json_callback);
                }
            });
            lvPending_Ancillary.setOnScrollListener(new EndlessScrollListener());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // A stored value of "removeItem" means the row at selectedPosition must go. If
            // selectedPosition is -1, remove throws, the catch logs it, and the flag stays
            // "removeItem" because the reset below is skipped.
            if (sharedPreferences.getString(PENDING_ANCILLARY_ORDER_ID, null) != null &&
                    sharedPreferences.getString(PENDING_ANCILLARY_ORDER_ID, null).equals("removeItem")) {
                listPending_Ancillary.remove(selectedPosition);
                pendingAncillaryProductAdaptor.notifyDataSetChanged();
                // commit writes the reset flag synchronously, so the same row is not removed again
                // on the next resume.
                sharedPreferences.edit().putString(PENDING_ANCILLARY_ORDER_ID, "item").commit();
                selectedPosition = -1;
            }
        } catch (Exception e) {
            Log.d("json", "onResume: " + e.getMessage());
        }
    }

    private void setlistview_Empty_Adaptor() {
        pendingAncillaryProductAdaptor = new Pending_Ancillary_Product_Adaptor(getActivity(),
                listPending_Ancillary);
        lvPending_Ancillary.setAdapter(pendingAncillaryProductAdaptor);
    }

    @Override
    public void onRefresh() {
        // Starting from offset "0" fetches the first page again; the "data" branch of
        // update_Response then clears the old rows before adding the new ones.
        strOffset = "0";
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        new Json_Response(getActivity(),pbLoadMore, getHashmap_Values("data")).
                call_Webservices(json_callback);
    }

    /**
     * Both switch branches put the same function and offset, so the mode only changes strData and
     * the log tag. Because strData is overwritten on every call, update_Response reads any
     * response by the mode of the latest request built.
     */
    private HashMap<String, String> getHashmap_Values(String data) {
        strData = data;
        HashMap<String, String> hashMap = new HashMap<String, String>();
        switch (data) {
            case "load_more":
                hashMap.put("function", "inspectionpendinglist");
                hashMap.put("offset", strOffset);
                Log.d("json load_more", hashMap.toString());
                break;
            default:
                hashMap.put("function", "inspectionpendinglist");
                hashMap.put("offset", strOffset);
                Log.d("json default", hashMap.toString());
                break;
        }
        hashMap.put("user_id", sharedPreferences.getString("user_id", null));
        hashMap.put("role_id",
                sharedPreferences.getString("user_cizacl_role_id", null));
        hashMap.put("auth_token", sharedPreferences.getString("auth_token", null));
        // Role ids "1", "2", "3" and "7" take the admin branch with pcp_user_id and isAdmin "1";
        // any other role, for example "5", sends isAdmin "0" plus the contract, customer and
        // isVcsUser values. With no stored role, no isAdmin entry is added.
        if (sharedPreferences.getString("user_cizacl_role_id", null) != null) {
            if (!(sharedPreferences.getString("user_cizacl_role_id", null).equals("3")) &&
                    !(sharedPreferences.getString("user_cizacl_role_id", null).equals("1")) &&
                    !(sharedPreferences.getString("user_cizacl_role_id", null).equals("2")) &&
                    !(sharedPreferences.getString("user_cizacl_role_id", null).equals("7"))) {
                hashMap.put("isAdmin", "0");
                hashMap.put("ContractID",sharedPreferences.getString("contract_id", null));
                hashMap.put("CustomerID", sharedPreferences.getString("customer_id", null));
                hashMap.put("isVcsUser", sharedPreferences.getString("isVcsUser", null));
                hashMap.put("auth_token", sharedPreferences.getString("auth_token", null));
                Log.d("Customer", "json");
            } else {
                hashMap.put("pcp_user_id", sharedPreferences.getString("pcp_user_id", null));
                hashMap.put("isAdmin", "1");
                Log.d("Admin", "json");
            }
        }
        // Keep the auth token out of the log
        HashMap<String, String> logMap = new HashMap<String, String>(hashMap);
        logMap.remove("auth_token");
        Log.d("json", logMap.toString());
        return hashMap;
    }

    /**
     * Appends one row per item of "pendinglist" in the last response. A missing field makes
     * getString throw and ends the loop, keeping the rows already added; an empty featured_img is
     * stored as "No Image".
     */
    private void setData_ListView() {
        try {
            jsonArray = jsonObject.getJSONArray("pendinglist");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonChilde = jsonArray.getJSONObject(i);
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put(PENDING_ANCILLARY_ORDER_ID,
                        jsonChilde.getString(PENDING_ANCILLARY_ORDER_ID));
                hashMap.put(PENDING_ANCILLARY_DATE,
                        jsonChilde.getString(PENDING_ANCILLARY_DATE));
                hashMap.put(PENDING_ANCILLARY_TITLE,
                        jsonChilde.getString(PENDING_ANCILLARY_TITLE));
                hashMap.put(PENDING_ANCILLARY_VIN,
                        jsonChilde.getString(PENDING_ANCILLARY_VIN));
                hashMap.put(PENDING_ANCILLARY_EMAIL,
                        jsonChilde.getString(PENDING_ANCILLARY_EMAIL));
                hashMap.put(PENDING_ANCILLARY_PLAN,
                        jsonChilde.getString(PENDING_ANCILLARY_PLAN));
                hashMap.put(PENDING_ANCILLARY_MONTH,
                        jsonChilde.getString(PENDING_ANCILLARY_MONTH));
                hashMap.put(PENDING_ANCILLARY_MILES,
                        jsonChilde.getString(PENDING_ANCILLARY_MILES));
                hashMap.put(PENDING_ANCILLARY_PRICE,
                        jsonChilde.getString(PENDING_ANCILLARY_PRICE));
                if (jsonChilde.getString(PENDING_ANCILLARY_IMG).equals("")){
                    hashMap.put(PENDING_ANCILLARY_IMG, "No Image");
                }else {
                    hashMap.put(PENDING_ANCILLARY_IMG,
                            jsonChilde.getString(PENDING_ANCILLARY_IMG));
                }
                listPending_Ancillary.add(hashMap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setlistView_Adaptor() {
        // setAdapter resets the scroll, so the first visible row is saved first and restored in a
        // posted task after the new adapter is set.
        final int currentPosition = lvPending_Ancillary.getFirstVisiblePosition();
        pendingAncillaryProductAdaptor = new Pending_Ancillary_Product_Adaptor(getActivity(),
                listPending_Ancillary);
        if (pendingAncillaryProductAdaptor.getCount() != 0) {
            lvPending_Ancillary.setAdapter(pendingAncillaryProductAdaptor);
            lvPending_Ancillary.post(new Runnable() {
                @Override
                public void run() {
                    lvPending_Ancillary.setSelectionFromTop(currentPosition, 0);
                }
            });
        } else {
            // The no-items text is only ever made visible here, and only when the list has no
            // rows.
            tvNo_Pending_Ancillary.setVisibility(View.VISIBLE);
        }
        // With the flag absent it defaults to true, so the list jumps to "chatPos" (default 0) at
        // once; the posted setSelectionFromTop above runs later and sets the final position.
        if (sharedPreferences.getBoolean("chatPosBoolean", true)) {
            lvPending_Ancillary.setSelection(sharedPreferences.getInt("chatPos", 0));
        }
    }

    /**
     * Tracks whether a page load is pending. loading starts true and clears once totalItemCount
     * grows past the last recorded total; a load that adds no rows leaves it true, so paging stops
     * until a refresh installs a new listener with fresh counters.
     */
    class EndlessScrollListener implements AbsListView.OnScrollListener {
        private int visibleThreshold = 0;
        private int currentPage = 0;
        private int previousTotal = 0;
        private boolean loading = true;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            // Pull-to-refresh is only enabled while the list is scrolled to the very top
            boolean enable = true;
            // With no child views, such as an empty list, enable stays true and refresh remains
            // possible.
            if (lvPending_Ancillary != null && lvPending_Ancillary.getChildCount() > 0) {
                boolean firstItemVisible = lvPending_Ancillary.getFirstVisiblePosition() == 0;
                boolean topOfFirstItemVisible = lvPending_Ancillary.getChildAt(0).getTop() == 0;
                enable = firstItemVisible && topOfFirstItemVisible;
            }

            if (loading) {
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                    currentPage++;
                }
            }

            // With a threshold of 0 this fires when the last row is on screen: total 10, visible
            // 6, first 4 gives 10 - 6 = 4, which is <= 4, so the next page is requested and
            // loading is set until the rows arrive.
            if (!loading && (totalItemCount - visibleItemCount) <=
                    (firstVisibleItem + visibleThreshold)) {
                pbLoadMore.setVisibility(View.VISIBLE);
                new Json_Response(getActivity(), pbLoadMore, getHashmap_Values("load_more"))
                        .call_Webservices(json_callback);
                loading = true;
                Log.d("json", "listview down");
            }
            swipeRefreshLayout.setEnabled(enable);
        }
    }

    @Override
    public void update_Response(JSONObject jsonObject) {
        swipeRefreshLayout.setRefreshing(false);
        this.jsonObject = jsonObject;
        try {
            if (this.jsonObject != null) {
                if (this.jsonObject.getInt("success") == 1) {
                    // The server's offset becomes the offset for the next load_more request.
                    strOffset = String.valueOf(this.jsonObject.getInt("offset"));
                    switch (strData) {
                        case "data":
                            selectedPosition = -1;
                            // The old rows are cleared and the scroll listener is replaced only
                            // when rows exist, which resets its counters so paging starts again
                            // from the new first page.
                            if (listPending_Ancillary.size() > 0) {
                                listPending_Ancillary.clear();
                                pendingAncillaryProductAdaptor.notifyDataSetChanged();
                                lvPending_Ancillary.setOnScrollListener(new EndlessScrollListener());
                            }
                            setData_ListView();
                            pendingAncillaryProductAdaptor.notifyDataSetChanged();
                            break;
                        case "load_more":
                            // Load-more appends rows and then rebuilds the adapter through
                            // setlistView_Adaptor, keeping the scroll position; the server message
                            // becomes the no-items text even though that view is only shown when
                            // the list is empty.
                            setData_ListView();
                            setlistView_Adaptor();
                            tvNo_Pending_Ancillary.setText(this.jsonObject.getString("message"));
                            break;
                        default:
                            Log.d("json", "default");
                            selectedPosition = -1;
                            setData_ListView();
                            pendingAncillaryProductAdaptor.notifyDataSetChanged();
                            break;
                    }
                }else {
                    // On failure the server message becomes the no-items text, and
                    // setlistView_Adaptor shows it if the list has no rows.
                    tvNo_Pending_Ancillary.setText(this.jsonObject.getString("message"));
                    setlistView_Adaptor();
                }
            }
            } catch(Exception e){
                Log.d("json error", e.getMessage());
            }
        }
    }

/*
 * Loads the customer's glovie list from a web service and shows it in a ListView, with an add
 * button that opens AddFile_Glovie. onViewCreated resets the lists and posts a "customerglovie"
 * request. Its response fills arrayList with one map per item and the static arrays with each
 * item's doc_list, in the same order, and then builds the adapter. services_Webservices sends a
 * delete request instead when data is anything other than "data". Pressing back cancels the
 * request, clears the saved list position and pops the back stack.
 */
package com.weltavan.Profile_MYPCP;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.weltavan.Adaptor_MYPCP.Glovie_Adaptor;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.Network_Volley.AppSingleton;
import com.weltavan.Network_Volley.HttpStringRequest;
import com.weltavan.R;
import com.varunest.sparkbutton.SparkButton;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Glovie extends Fragment implements View.OnClickListener
{
    TextView tvNoGlovie;
    ProgressBar progressCircle;

    /**
     * Must be set before a delete request, because mapData sends it as glovie_id.
     */
    public static String GlovieId;
    /**
     * Raised after a successful delete, just before removeItem is called.
     */
    public static boolean arrListPosition = false;
    public static boolean isPics;

    /**
     * These keys are used both to read each JSON list entry and to store it in the row map handed
     * to Glovie_Adaptor.
     */
    public static final String GlOVIE_TITLE = "Title";
    public static final String GLOVIE_DESC = "Description";
    public static final String GLOVIE_DOC = "isDoc";
    public static final String GLOVIE_DOC_ARRAY = "doc_list";
    public static final String GLOVIE_ID = "glovie_id";
    public static final String GLOVIE_DOC_ID = "glovie_doc_id";

    /**
     * Holds the last parsed response; setData_ListView reads the list from it, so it must run only
     * after onResponse assigns it.
     */
    JSONObject jsonObject;

    SparkButton imgAdd;

    public static boolean editOrNot = false;

    SharedPreferences sharedPreferences;

    public static boolean uploadImages = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.glovie_mypcp, container, false);
        sharedPreferences = getActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);

        try
        {
            // AddFile_Glovie.progressBar is static; if it is null, the NullPointerException is
            // caught and ignored.
            AddFile_Glovie.progressBar.setVisibility(View.GONE);
        } catch (NullPointerException nl)
        {

        }

        init_Widgtes(view);

        return view;
    }

    private void init_Widgtes(View v)
    {
        progressCircle = (ProgressBar) v.findViewById(R.id.pbGlovie);
        tvNoGlovie = (TextView) v.findViewById(R.id.tvNoGlovie);
        imgAdd = (SparkButton) v.findViewById(R.id.imgBtn_Add);
        imgAdd.setOnClickListener(this);
    }

    /**
     * Each call to services_Webservices replaces this, so only the latest request can be
     * cancelled.
     */
    private HttpStringRequest stringRequest;

    /**
     * Cancel the volley request when the fragment is destroyed.
     */
    @Override
    public void onDestroy()
    {
        // Cancelling before super means Volley does not deliver the pending callbacks to a
        // destroyed fragment.
        stringRequest.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.imgBtn_Add:
                // Raised before switching screens, so the value is already set when AddFile_Glovie
                // is created.
                editOrNot = true;
                ((Drawer_MyPCP) getActivity()).getFragment(new AddFile_Glovie(), -1);
                break;
        }
    }

    ListView listview_Glovie;
    Glovie_Adaptor glovieAdaptor;
    ArrayList<HashMap<String, String>> arrayList;
    /**
     * Kept parallel to arrayList: index i holds the doc list of row i.
     */
    public static ArrayList<JSONArray> arrays;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Fresh lists on each view creation keep rows from an earlier load from being added twice.
        arrayList = new ArrayList<>();
        arrays = new ArrayList<>();

        listview_Glovie = (ListView) view.findViewById(R.id.lv_Glovie);

        services_Webservices("data", getActivity());
    }

    public void services_Webservices(final String data, final Activity context)
    {
        HashMap<String, String> hashMap = null;

        // Any value other than "data" sends a delete for the current GlovieId.
        if (data.equals("data"))
            hashMap = mapData("customerglovie", context);
        else
            hashMap = mapData("customergloviedelete", context);

        stringRequest  = new HttpStringRequest("https://service.example/mobile/webservices/final.php?version=9", hashMap, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                try
                {
                    // The spinner is hidden first, whatever the outcome.
                    progressCircle.setVisibility(View.GONE);

                    jsonObject = new JSONObject(response);

                    // getInt throws JSONException if "success" is missing; that is caught below
                    // and only printed.
                    if (jsonObject.getInt("success") == 1)
                    {
                        if (data.equals("data"))
                        {
                            // The server's message becomes the empty-state text, which is made
                            // visible only when the list is empty.
                            tvNoGlovie.setText(jsonObject.getString("glovie_message"));
                            setData_ListView(context);
                        } else
                        {
                            Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_LONG).show();

                            arrListPosition = true;
                            // Passes a fixed 1 to removeItem on a new adapter built over
                            // arrayList.
                            new Glovie_Adaptor(context, arrayList).removeItem(1);
                        }
                    } else
                    {
                        // Any success value other than 1 shows a generic toast.
                        progressCircle.setVisibility(View.GONE);
                        Toast.makeText(context, "No Valid Data", Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException ex)
                {
                    ex.printStackTrace();
                } catch (NullPointerException nl)
                {

                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                try
                {
                    progressCircle.setVisibility(View.GONE);

                    String errorMessage = "MYPCP app encountered an internal error. Please try again.";
                    NetworkResponse response = error.networkResponse;
                    // A specific message is chosen only when there is no network response. For
                    // example, an HTTP error status has a response, so it keeps the default
                    // message. Exact class comparison means subclasses of these errors also keep
                    // the default.
                    if (response == null)
                    {
                        if (error.getClass().equals(TimeoutError.class))
                            errorMessage = "Request timeout";
                        else if (error.getClass().equals(NoConnectionError.class))
                            errorMessage = "Failed to connect server";
                    }

                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                } catch (NullPointerException e)
                {

                }
            }
        });

        // Caching is disabled so every load reflects the server's current list; the retry policy
        // is a 0 ms initial timeout, one retry and a backoff multiplier of 1.
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1f));
        // The request goes on the shared queue; the listeners above run later, when the response
        // or error is delivered.
        AppSingleton.getInstance().addToRequestQueue(stringRequest);
    }

    private HashMap<String, String> mapData(String function, Activity context)
    {
        // Missing preference keys are sent as null values.
        SharedPreferences sharedPreferences = context.getSharedPreferences("my_prefs", Context.MODE_PRIVATE);

        HashMap<String, String> map = new HashMap<>();

        map.put("function", function);
        map.put("ContractID", sharedPreferences.getString("contract_id", null));
        map.put("CustomerID", sharedPreferences.getString("customer_id", null));

        // glovie_id is only added for deletes.
        if(function.equals("customergloviedelete"))
            map.put("glovie_id", GlovieId);

        map.put("os", "android");
        map.put("isVcsUser", sharedPreferences.getString("isVcsUser", null));
        map.put("auth_token", sharedPreferences.getString("auth_token", null));

        return map;
    }

    private void setData_ListView(Activity context)
    {
        try
        {
            JSONArray jsonArray = jsonObject.getJSONArray("glovie_list");

            // Every entry must have all four keys and a doc_list. For example, if entry 3 lacks
            // isDoc, JSONException stops the loop, rows 0 to 2 stay in both lists, and no adapter
            // is set.
            for (int count = 0; count < jsonArray.length(); count++)
            {
                JSONObject json = jsonArray.getJSONObject(count);

                HashMap<String, String> map = new HashMap<>();

                map.put(GlOVIE_TITLE, json.getString(GlOVIE_TITLE));
                map.put(GLOVIE_DESC, json.getString(GLOVIE_DESC));
                map.put(GLOVIE_DOC, json.getString(GLOVIE_DOC));
                map.put(GLOVIE_ID, json.getString(GLOVIE_ID));

                arrayList.add(map);
                // Added right after the row map, so both lists keep the same indices.
                arrays.add(json.getJSONArray(GLOVIE_DOC_ARRAY));
            }

            glovieAdaptor = new Glovie_Adaptor(context, arrayList);

            // An empty list leaves the ListView without an adapter and shows the empty-state text.
            if (glovieAdaptor.getCount() != 0)
                listview_Glovie.setAdapter(glovieAdaptor);
            else
                tvNoGlovie.setVisibility(View.VISIBLE);


        /*---- Restore Position -----*/
            if (sharedPreferences.getBoolean("chatPosBoolean", true))
            {
                // chatPosBoolean defaults to true, so if it was never written, the saved chatPos
                // (default 0) is applied; the back key writes false, which skips this.
                listview_Glovie.setSelection(sharedPreferences.getInt("chatPos", 0));
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The root view must be focusable and focused to receive the back key events handled
        // below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Only ACTION_DOWN is handled, so one press pops once rather than again on key up.
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    if (keyCode == KeyEvent.KEYCODE_BACK)
                    {
                        stringRequest.cancel();
                        SharedPreferences.Editor spEdito = sharedPreferences.edit();

                        spEdito.remove("chatPos");
                        spEdito.putBoolean("chatPosBoolean", false);
                        // commit writes synchronously, so the cleared position is saved before the
                        // fragment is popped.
                        spEdito.commit();

                        getActivity().getSupportFragmentManager().popBackStack();
                        // Returning true consumes the key, so the activity's own back handling
                        // does not run as well.
                        return true;
                    }
                }
                return false;
            }
        });
    }
}

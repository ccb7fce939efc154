/*
 * Shows a community post feed backed by a web service. When the view is created it sends a "data"
 * request through the Volley queue, and the JSON reply sets the description text, stores the
 * user's make and model, and builds a list of posts, each with its replies. The msg string given
 * to services_Webservices selects both the request fields built in map and how onResponse handles
 * the reply: a new post is appended to the shown list, while filter choices from the dropdown
 * dialog clear and rebuild it. Parsed posts collect in arrayList and are copied through Gson into
 * model_List, which backs the adapter. The latest response, the current post's JSON and the item
 * being built are held in fields shared by the parsing methods, so those methods must run in
 * order.
 */
package com.weltavan.Community_Share;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weltavan.Adaptor_MYPCP.Inbox_Msg_Detail_Adaptor;
import com.weltavan.Navigation_Drawer.DashBoard_MyPCP;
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

public class CommunityShare extends Fragment implements View.OnClickListener {
    public static final String NAME = "CouponTitle";
    public static final String VEHICLETYPE = "ServiceImg";
    public static final String SERVICE_IMAGE = "ServiceImg";
    public static final String DATE = "RecievedDate";
    public static final String COM_LIKE = "CouponTitle";
    public static final String COM_COMMENT = "RecievedDate";

    // post list
    ListView listView;
    /**
     * Collects every post parsed from "dealerposts" replies; setData_ListView appends to it, so
     * filter replies clear it first.
     */
    ArrayList<Model_Class> arrayList;
    /**
     * The list the adapter displays; Adaptor replaces it with a Gson copy of arrayList, and
     * setPostData appends new posts to it directly.
     */
    ArrayList<Model_Class> model_List;
    // widgets
    TextView tvComm_share_desc, tvDialogue_Title;
    EditText etCommunityShare;
    ProgressBar progressCircle;
    SparkButton imgSend;
    TextView tvNoServcie;


    /**
     * The post currently being built, shared between setDataToParentListView, setDataToReply and
     * setPostData.
     */
    private Model_Class communityShare;
    /**
     * The reply list for the post being built, recreated for each post before it is attached to
     * communityShare.
     */
    private ArrayList<CommunityNested> categorys;
    AlertDialog alertDialog;
    // request and response state
    private HttpStringRequest stringRequest;
    private Inbox_Msg_Detail_Adaptor inboxMessageAdaptor;
    private JSONObject jsonItem;
    SharedPreferences sharedPreferences;
    /**
     * Holds the latest successful reply so the parse methods can read it without taking it as a
     * parameter.
     */
    JSONObject jsonObject;
    private String strMakeModel;
    /**
     * Static request inputs that map reads for the "comment" and "like" requests; they must be set
     * before services_Webservices is called with those values.
     */
    public static String POST_ID, is_Like;
    public static String strCommentMsg;
    public static int CommentPosition;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.community_share, container, false);

        // Reads the session values (contract, customer, user, role, auth token) that map adds to
        // every request.
        sharedPreferences = getActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);

        // Tapping the dropdown opens the filter dialog; its answer reloads the list through
        // services_Webservices.
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.dropdown);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               alert_options();
            }
        });

        init_Widgtes(view);
        return view;
    }


    private void init_Widgtes(View view) {
        progressCircle = (ProgressBar) view.findViewById(R.id.pbCommunityShare);

        imgSend = (SparkButton) view.findViewById(R.id.imgComSend);

        etCommunityShare = (EditText) view.findViewById(R.id.etComChat);
        tvComm_share_desc = (TextView) view.findViewById(R.id.comm_share_desc);
        tvDialogue_Title = (TextView) view.findViewById(R.id.all_posts);
        // Hides the keyboard before sending so that the list stays visible when the new post is
        // appended.
        imgSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                checkInput_Data();
            }
        });
    }


    private void checkInput_Data() {
        // Empty input sends nothing. The text is read inside map while the request is built during
        // services_Webservices, so clearing the field afterwards does not change what is sent.
        if (etCommunityShare.getText().toString().length() != 0) {
            services_Webservices("msg", sharedPreferences);
            etCommunityShare.setText("");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The lists are created here, after onCreateView has bound the widgets and read the
        // preferences, so the first "data" load has somewhere to store its posts.
        arrayList = new ArrayList<>();
        model_List = new ArrayList<>();
        listView = (ListView) view.findViewById(R.id.lvCommunityShare);
        try {
            services_Webservices("data", sharedPreferences);
        } catch (NullPointerException e) {
        }
    }


    /**
     * The same msg value picks the request fields in map and the branch taken in onResponse, so a
     * new value needs matching cases in both places.
     */
    public void services_Webservices(final String msg, final SharedPreferences sharedPreferences) {
        stringRequest = new HttpStringRequest("https://service-host.example/mobile/webservices/final.php?version=9", map(msg, sharedPreferences), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The progress bar is hidden only for the initial "data" load, which is the only
                // request sent while it is showing.
                if (msg.equals("data"))
                    progressbarIsvisible();
                try {
                    jsonObject = new JSONObject(response);
                    // A "success" value other than 1 shows a toast and leaves the list unchanged.
                    if (jsonObject.getInt("success") == 1) {

                        if (msg.equals("data")) {
                            // Stored for the filter dialog; for example Make "Ford" and Model
                            // "Focus" give "Ford Focus" and the option "Post about Ford Focus".
                            strMakeModel = jsonObject.getString("Make") + " " + jsonObject.getString("Model");
                            tvComm_share_desc.setText(jsonObject.getString("CommunityShareText"));
                            setData_ListView();
                        } else if (msg.equals("msg")) {
                            setPostData();
                        } else if (msg.equals("all_post")) {
                            // Both lists are cleared before setData_ListView appends the filtered
                            // posts; the notify runs first so the current adapter does not keep
                            // showing rows from a list that was just emptied.
                            model_List.clear();
                            arrayList.clear();
                            inboxMessageAdaptor.notifyDataSetChanged();
                            setData_ListView();
                        } else if (msg.equals("recent_last")) {
                            model_List.clear();
                            arrayList.clear();
                            inboxMessageAdaptor.notifyDataSetChanged();
                            setData_ListView();
                        } else if (msg.equals("oldest_last")) {
                            model_List.clear();
                            arrayList.clear();
                            inboxMessageAdaptor.notifyDataSetChanged();
                            setData_ListView();
                        } else if (msg.equals("vehilce")) {
                            model_List.clear();
                            arrayList.clear();
                            inboxMessageAdaptor.notifyDataSetChanged();
                            setData_ListView();
                        } else if (msg.equals("liked_post")) {
                            model_List.clear();
                            arrayList.clear();
                            inboxMessageAdaptor.notifyDataSetChanged();
                            setData_ListView();
                        } else {
                            // Any other msg, such as "comment" or "like", appends the returned
                            // dealerposts to arrayList and rebuilds the adapter without clearing
                            // it first.
                            setData_ListView();
                        }
                    } else {
                        if (msg.equals("data"))
                            progressbarIsvisible();
                        Toast.makeText(getActivity(), "No Valid Data", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (msg.equals("data"))
                    progressbarIsvisible();
                try {
                    // A generic message is used unless no network response arrived and the error
                    // class is exactly TimeoutError or NoConnectionError. For example, a server
                    // 500 reply carries a networkResponse, so it shows the generic text.
                    String message = "AutoPal app encountered an internal error. Please try again.";
                    NetworkResponse response = error.networkResponse;
                    if (response == null) {
                        if (error.getClass().equals(TimeoutError.class))
                            message = "Request timeout";
                        else if (error.getClass().equals(NoConnectionError.class))
                            message = "Failed to connect server";
                    }
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                } catch (NullPointerException e) {
                }
            }
        });

        stringRequest.setShouldCache(false);
        // Sets a timeout of 0 ms, one retry and a backoff multiplier of 1.0; caching is turned off
        // above so every filter change asks the server again.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        AppSingleton.getInstance().addToRequestQueue(stringRequest);
    }

    private void progressbarIsvisible() {
        progressCircle.setVisibility(View.GONE);
    }

    private HashMap<String, String> map(String msg, SharedPreferences sharedPreferences) {
        HashMap<String, String> map = new HashMap<>();
        if (msg.equals("data"))
            map.put("function", "customerpost");
        else if (msg.equals("msg")) {
            map.put("function", "customersavepost");
            map.put("parent_post", "0");
            map.put("Message", etCommunityShare.getText().toString());
        } else if (msg.equals("comment")) {
            map.put("function", "customersavepost");
            map.put("parent_post", POST_ID);
            map.put("Message", strCommentMsg);
        } else if (msg.equals("like")) {
            map.put("function", "comunitylikes");
            map.put("post_id", POST_ID);
            map.put("is_like", is_Like);
        } else if (msg.equals("all_post")) {
            map.put("function", "customerpostfilter");
            map.put("filter", "all_my_post");
        } else if (msg.equals("recent_last")) {
            map.put("function", "customerpostfilter");
            map.put("filter", "recent_to_last");
        } else if (msg.equals("oldest_last")) {
            map.put("function", "customerpostfilter");
            map.put("filter", "oldest_to_most_recent");
        } else if (msg.equals("vehilce")) {
            map.put("function", "customerpostfilter");
            map.put("filter", "post_about");
        } else if (msg.equals("liked_post")) {
            map.put("function", "customerpostfilter");
            map.put("filter", "liked_post");
        } else
            map.put("function", "customerpost");

        // getString with a null default puts a null value for any session key that is not stored.
        map.put("ContractID", sharedPreferences.getString("contract_id", null));
        map.put("CustomerID", sharedPreferences.getString("customer_id", null));
        map.put("user_id", sharedPreferences.getString("user_id", null));
        map.put("role_id", sharedPreferences.getString("user_cizacl_role_id", null));
        map.put("os", "android");
        map.put("auth_token", sharedPreferences.getString("auth_token", null));
        return map;
    }

    private void setData_ListView() {
        try {
            // Each array element yields one post: setDataToParentListView creates communityShare,
            // and setDataToReply attaches its replies to that same object, so the two calls must
            // stay in this order.
            JSONArray jsonArray = jsonObject.getJSONArray("dealerposts");
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonItem = jsonArray.getJSONObject(i);
                setDataToParentListView();
                setDataToReply();
                arrayList.add(communityShare);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The adapter is rebuilt after every parse, even when the array is missing and the
        // JSONException is caught.
        Adaptor();
    }

    /**
     * A key missing part way through stops filling the item at that point, but the partly filled
     * item is still added by the caller.
     */
    private void setDataToParentListView() {
        try {
            communityShare = new Model_Class();
            communityShare.setName(jsonItem.getString("CustomerFName"));
            communityShare.setPhotoUrl(jsonItem.getString("CustomerImage"));
            communityShare.setMessage(jsonItem.getString("Message"));
            communityShare.setLike(jsonItem.getString("likes"));
            communityShare.setComment(jsonItem.getString("totalcomment"));
            // Joins three fields with spaces; for example "Ford", "Focus" and "2015" give "Ford
            // Focus 2015".
            communityShare.setVehicleType(jsonItem.getString("Make") + " " + jsonItem.getString("Model") + " " + jsonItem.getString("VehYear"));
            communityShare.setXP(jsonItem.getString("xp_points"));
            communityShare.setDateTime(jsonItem.getString("PostDate"));
            communityShare.setIsLike(jsonItem.getString("is_like"));
            communityShare.setPostID(jsonItem.getString("post_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setDataToReply() {
        try {
            categorys = new ArrayList<>();
            JSONArray jsonArray = jsonItem.getJSONArray("subcomment");
            // A post with no replies gets one placeholder entry, so each post's category list
            // holds at least one item when parsing succeeds.
            if (jsonArray.length() != 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    CommunityNested nested = new CommunityNested();
                    nested.setName(jsonObject.getString("CustomerFName"));
                    nested.setPhotoUrl(jsonObject.getString("CustomerImage"));
                    nested.setMessage(jsonObject.getString("Message"));
                    nested.setLike(jsonObject.getString("likes"));
                    nested.setComment(jsonObject.getString("totalcomment"));
                    nested.setVehicleType(jsonObject.getString("Make") + " " + jsonObject.getString("Model") + " " + jsonObject.getString("VehYear"));
                    nested.setXP(jsonObject.getString("xp_points"));
                    nested.setDateTime(jsonObject.getString("PostDate"));
                    nested.setIsLike(jsonObject.getString("is_like"));
                    nested.setPostID(jsonObject.getString("post_id"));
                    categorys.add(nested);
                    System.out.println("data item exist in Listview");
                }
            } else {
                netsedListview_NoData();
                System.out.println("No data item to Listview");
            }
            communityShare.setCategories(categorys);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The placeholder uses the name "no_data" as its marker, and its other fields hold the JSON
     * key names as text.
     */
    private void netsedListview_NoData() {
        CommunityNested nested = new CommunityNested();
        nested.setName("no_data");
        nested.setPhotoUrl("CustomerImage");
        nested.setMessage("Message");
        nested.setLike("likes");
        nested.setComment("totalcomment");
        nested.setVehicleType("Make");
        nested.setXP("xp_points");
        nested.setDateTime("PostDate");
        nested.setIsLike("is_like");
        nested.setPostID("post_id");
        categorys.add(nested);
    }


    /**
     * A reply to a new post carries "dealerposts" as a single object, not an array, and the post
     * starts with only the placeholder reply.
     */
    private void setPostData() {
        try {
            jsonItem = jsonObject.getJSONObject("dealerposts");
            setDataToParentListView();
            categorys = new ArrayList<>();
            netsedListview_NoData();
            communityShare.setCategories(categorys);
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    System.out.println("new Added item to Listview");
                    // The item is added to model_List, the list the current adapter holds, so this
                    // depends on Adaptor having run at least once after the initial load.
                    model_List.add(communityShare);
                    inboxMessageAdaptor.notifyDataSetChanged();
                    // The selection is posted so that it runs after the list view has taken in the
                    // notified change.
                    listView.post(new Runnable() {
                        public void run() {
                            // Select the last row so it will scroll into view...
                            listView.setSelection(model_List.size());
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Serialising arrayList to JSON and parsing it back gives model_List its own Model_Class
     * objects, separate from those in arrayList.
     */
    private void Adaptor() {
        String response = new Gson().toJson(arrayList);
        System.out.println("JSOn from A object " + response);
        model_List = new ArrayList<>();
        model_List = new Gson().fromJson(response, new TypeToken<ArrayList<Model_Class>>() {
        }.getType());

        try {
            // A new adapter is set each time, so setPostData and the filter branches notify
            // whichever adapter was made last.
            inboxMessageAdaptor = new Inbox_Msg_Detail_Adaptor(getActivity(), model_List);
            listView.setAdapter(inboxMessageAdaptor);
        } catch (NullPointerException e) {
        }
    }

    private void finish_Fragment() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        // Calls popBackStack once per pass while i is below the back stack entry count.
        for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
            fm.popBackStack();
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The root view must be focusable and focused to receive key events, including the back
        // key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Acting only on ACTION_DOWN handles each back press once; returning true stops
                // the default back handling. The cast requires the host activity to be
                // Drawer_MyPCP.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        ((Drawer_MyPCP) getActivity()).getFragment(new DashBoard_MyPCP(), -2);
                        return true;

                    }
                }

                return false;
            }
        });
    }

    private void alert_options() {
        // The fourth label depends on strMakeModel, which is set by the "data" reply, so it reads
        // differently before that reply arrives.
        final CharSequence[] items = {"All my posts", "Recent to last", "Oldest to most recent", "Post about " + strMakeModel, "Liked posts"};

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialogue_titleview, null);
        alertDialog.setCustomTitle(view);
        TextView tvDialogueTitle = (TextView) view.findViewById(R.id.tvDialogueTitle);
        tvDialogueTitle.setText("Take Picture");

        alertDialog.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // The choice is matched by its label text, so these strings must match the items
                // array exactly; each choice also sets the list heading.
                if (items[item].equals("All my posts")) {
                    tvDialogue_Title.setText("All my posts");
                    services_Webservices("all_post", sharedPreferences);
                } else if (items[item].equals("Recent to last")) {
                    tvDialogue_Title.setText("Recent to last");
                    services_Webservices("recent_last", sharedPreferences);
                } else if (items[item].equals("Oldest to most recent")) {
                    tvDialogue_Title.setText("Oldest to most recent");
                    services_Webservices("oldest_last", sharedPreferences);
                } else if (items[item].equals("Post about " + strMakeModel)) {
                    tvDialogue_Title.setText("Post about " + strMakeModel);
                    services_Webservices("vehilce", sharedPreferences);
                } else if (items[item].equals("Liked posts")) {
                    tvDialogue_Title.setText("Liked posts");
                    services_Webservices("liked_post", sharedPreferences);
                }

            }
        });
        getActivity().getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_slide;
        alertDialog.show();
    }

    public void onDestroy() {
        // Cancels only the most recent request, because stringRequest is replaced on each
        // services_Webservices call.
        stringRequest.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Dismisses the dialog held in the alertDialog field; alert_options builds and shows its
        // own local dialog.
        alertDialog.dismiss();
    }
}

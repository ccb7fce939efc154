/*
 * Renders community posts in a list, each row with its own nested list of replies, and lets the
 * user like a post or reply to it. getView fills a recycled row from the post's Model_Class and
 * rebuilds that row's nested reply list. Like taps change the model and icon at once, then send
 * the change through CommunityShare. Comment taps open a dialog whose send path posts the reply to
 * the server and splices the returned reply into the post's nested list. Post ID, like flag,
 * comment text and comment position pass between these steps through static fields on
 * CommunityShare, so each must be set before the request that reads it.
 */
package com.weltavan.Adaptor_MYPCP;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.weltavan.Community_Share.CommunityNested;
import com.weltavan.Community_Share.CommunityReply;
import com.weltavan.Community_Share.CommunityShare;
import com.weltavan.Community_Share.Model_Class;
import com.weltavan.Network_Volley.AppSingleton;
import com.weltavan.Network_Volley.HttpStringRequest;
import com.weltavan.R;
import com.weltavan.Web_Services.isNetworkAvailable;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter works on the caller's list directly, so counts, like flags and new replies written
 * here change that shared list.
 */
public class Inbox_Msg_Detail_Adaptor extends BaseAdapter {

    private LayoutInflater layoutInflater = null;
    SharedPreferences sharedPreferences;
    private static final String str_loginMsg = "Please type here";
    Activity activity;
    ArrayList<Model_Class> arrayList;
    private CommunityNestedAdaptor adapter;
    /**
     * Shared by every row and replaced with an empty list at the start of each getView call, so it
     * only holds the replies of the row being bound.
     */
    ArrayList<CommunityReply> listCommunityReply;
    private HttpStringRequest stringRequest;
    /**
     * Holds the last parsed reply from the comment request; addCommentToPost reads the new reply
     * from it, so it must be set before that call.
     */
    private JSONObject jObj;
    /**
     * The comment dialog and its input views are single fields, so only one dialog at a time is
     * tracked, and sendComment reads the text from whichever one opened last.
     */
    private AlertDialog alertDialog;
    private EditText etComment;
    private TextInputLayout tiAlert_Coment;

    /**
     * The activity provides both the shared preferences (for the session values sent with
     * requests) and the inflater used for every row.
     */
    public Inbox_Msg_Detail_Adaptor(FragmentActivity activity, ArrayList<Model_Class> arrayList) {
        this.activity = activity;
        this.arrayList = arrayList;
        sharedPreferences = this.activity.getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        layoutInflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds one row: header text and avatar, the nested replies, the like icon and the comment
     * button, with each listener reading the row index from its view's tag.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final viewHolder rowHolder;

        // A new row is inflated only when none is recycled; otherwise the cached holder is reused,
        // so every field set below must be set again for the new position.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.communityitems, null);
            rowHolder = new viewHolder();

            rowHolder.tvName = (TextView) convertView.findViewById(R.id.tvCommunityName);
            rowHolder.tvDate = (TextView) convertView.findViewById(R.id.tvComDate);
            rowHolder.tvLike = (TextView) convertView.findViewById(R.id.tvComLike);
            rowHolder.tvComment = (TextView) convertView.findViewById(R.id.tvComComment);
            rowHolder.tvMsg = (TextView) convertView.findViewById(R.id.tvCommunityMsg);
            rowHolder.tvXP = (TextView) convertView.findViewById(R.id.tvCOmXP);
            rowHolder.tvVehicleType = (TextView) convertView.findViewById(R.id.tvComVehicleType);
            rowHolder.imgUser = (ImageView) convertView.findViewById(R.id.imgComUser);
            rowHolder.imgLike = (ImageView) convertView.findViewById(R.id.imgComLike);
            rowHolder.imgComment = (ImageView) convertView.findViewById(R.id.imgComComment);
            rowHolder.listview = (ListView) convertView.findViewById(R.id.lvComment);
            convertView.setTag(rowHolder);

        } else {
            rowHolder = (viewHolder) convertView.getTag();
        }


        try {

            // A one-element array so the anonymous Runnable can write the running reply count.
            final int[] countvals = {0};
            // Starts an empty reply list for this row so replies from an earlier row are not shown
            // here.
            listCommunityReply = new ArrayList<CommunityReply>();
            setDataToParentListView(position, rowHolder);

            // Must run after setDataToParentListView, which stores the row's model in the holder's
            // checklist.
            rowHolder.categorys = rowHolder.checklist.getCategories();

            // getView runs on the UI thread, so runOnUiThread runs this block at once, before
            // getView returns.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Getting Nested Object from CommmunityShare list
                    for (int j = 0; j < rowHolder.categorys.size(); j++) {
                        rowHolder.cuisines = rowHolder.categorys.get(j);
                        // A nested entry named "no_data" hides the reply list. A later real entry
                        // makes it visible again.
                        if (rowHolder.cuisines.getName().equals("no_data")) {
                            rowHolder.listview.setVisibility(View.GONE);
                        } else {
                            rowHolder.listview.setVisibility(View.VISIBLE);
                            CommunityReply communityReply = new CommunityReply();

                            communityReply.setName(rowHolder.cuisines.getName());
                            communityReply.setMsg(rowHolder.cuisines.getMessage());
                            communityReply.setDate(rowHolder.cuisines.getDateTime());
                            communityReply.setLike(rowHolder.cuisines.getLike());
                            communityReply.setComment(rowHolder.cuisines.getComment());
                            communityReply.setImageURl(rowHolder.cuisines.getPhotoUrl());
                            communityReply.setXP(rowHolder.cuisines.getXP());
                            communityReply.setVehicleType(rowHolder.cuisines.getVehicleType());
                            communityReply.setIsLike(rowHolder.cuisines.getIsLike());
                            communityReply.setPostID(rowHolder.cuisines.getPostID());
                            listCommunityReply.add(communityReply);

                            countvals[0] = j;
                            // A new adapter is made for each reply added, with the count j + 1.
                            // For three replies it is replaced three times, and the last one shows
                            // all three with a count of 3.
                            adapter = new CommunityNestedAdaptor(activity, listCommunityReply, (countvals[0] + 1));
                            rowHolder.listview.setAdapter(adapter);
                            Utility.setListViewHeightBasedOnChildren(rowHolder.listview);
                        }
                    }

                }
            });

            // Like icon
            if (arrayList.get(position).getIsLike().equals("1")) {
                rowHolder.imgLike.setImageResource(R.drawable.heart);
            } else {
                rowHolder.imgLike.setImageResource(R.drawable.heart_wht);
            }
            // The tag is reset on every bind because a recycled view may still hold an older row's
            // index, and imgLikeClick looks up the model by this tag.
            rowHolder.imgLike.setTag(position);
            rowHolder.imgLike.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    imgLikeClick(view, rowHolder);
                }
            });

            // ClickListener of Comment Button
            rowHolder.imgComment.setTag(position);
            // Raises the comment count as soon as the dialog opens. Cancel lowers it again. Send
            // leaves it raised. With "2" comments, opening shows 3, and cancelling goes back to 2.
            rowHolder.imgComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int commentCount = Integer.parseInt(arrayList.get(((Integer) v.getTag())).getComment())+1;
                    rowHolder.tvComment.setText(commentCount + "");
                    arrayList.get((Integer) v.getTag()).setComment(String.valueOf(commentCount));
                    // The static position is set before the dialog opens so code that reads it
                    // knows which row is being answered.
                    CommunityShare.CommentPosition = position;
                    imgCommentClick(v, rowHolder, position);
                }
            });

        } catch (NullPointerException e) {
        }
        return convertView;
    }


    /**
     * Builds and shows the reply dialog for the post whose index is in the clicked view's tag. The
     * row index and holder are passed on so the send path can update this same row.
     */
    private void imgCommentClick(final View v, final viewHolder rowHolder, final int row) {

        // The static post ID is set now and later sent as the reply's parent_post.
        CommunityShare.POST_ID = (arrayList.get(((Integer) v.getTag())).getPostID());
        AlertDialog.Builder CommentAlert = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
        alertDialog = CommentAlert.create();
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.alert_community_comment, null);
        alertDialog.setView(dialogView);

        View mView = inflater.inflate(R.layout.dialogue_titleview, null);
        alertDialog.setCustomTitle(mView);
        TextView tvTitle = (TextView) mView.findViewById(R.id.tvDialogueTitle);
        tvTitle.setText("CommunityShare Reply");

        // Not cancelable, so the dialog closes only through Send or Cancel, and the comment count
        // raised on open is either kept or lowered.
        alertDialog.setCancelable(false);

        etComment = (EditText) dialogView.findViewById(R.id.et_CommunityComment);
        tiAlert_Coment = (TextInputLayout) dialogView.findViewById(R.id.inputLayout_CommunityComment);
        Button btnSend = (Button) dialogView.findViewById(R.id.btn_CommentSend);
        Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel_CommentAlert);
        TextView tvMsg = (TextView) dialogView.findViewById(R.id.tvCommunityMsgAlert);
        tvMsg.setText(arrayList.get(((Integer) v.getTag())).getMessage());

        // Sending goes through sendComment, which may leave the dialog open if the text is blank
        // or there is no connection.
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                sendComment(alertDialog, row, v, rowHolder);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                // Undoes the increment made when the dialog opened, both on screen and in the
                // model.
                int commentCount = Integer.parseInt(arrayList.get(((Integer) v.getTag())).getComment())-1;
                rowHolder.tvComment.setText(commentCount + "");
                arrayList.get((Integer) v.getTag()).setComment(String.valueOf(commentCount));
                alertDialog.dismiss();
            }
        });

        // The animation style is set on the window before show() so it applies when the dialog
        // appears.
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_slide;
        alertDialog.show(); // show alert dialog
    }

    /**
     * Checks connectivity and then that the text is not blank; either failure returns with the
     * dialog still open. On success it stores the text in the static comment message, closes the
     * dialog and starts the request.
     */
    private void sendComment(AlertDialog alert, int position0, View v1, viewHolder rowHolder1) {

        if (!new isNetworkAvailable(activity).isConnectivity()) {
            Toast.makeText(activity, "No internet connection", Toast.LENGTH_LONG).show();
            return;
        }
        // Blank or whitespace-only input shows the prompt as an error and keeps focus in the
        // field.
        if (!checkUserame(etComment, tiAlert_Coment, str_loginMsg)) {
            return;
        }

        // The static must be set before services_Webservices, which reads it into the Message
        // parameter.
        CommunityShare.strCommentMsg = etComment.getText().toString();
        alert.dismiss();
        services_Webservices("data", position0, v1, rowHolder1);
    }

    /**
     * Flips the row's like state held as the strings "1" and "0" and moves the count by one. For
     * example, with likes "4" and isLike "0", a tap sets isLike "1", the count becomes 5 and the
     * filled heart is shown.
     */
    private void imgLikeClick(View v, viewHolder rowHolder) {
        if (arrayList.get(((Integer) v.getTag())).getIsLike().equals("1")) {
            arrayList.get((Integer) v.getTag()).setIsLike("0");
            int LikeCount = Integer.parseInt(arrayList.get(((Integer) v.getTag())).getLike())-1;
            imgLikeUnLike(R.drawable.heart_wht, rowHolder, v, arrayList.get((Integer) v.getTag()).getPostID(),"0", LikeCount);
        } else {
            arrayList.get((Integer) v.getTag()).setIsLike("1");
            int LikeCount = Integer.parseInt(arrayList.get(((Integer) v.getTag())).getLike())+1;
            imgLikeUnLike(R.drawable.heart, rowHolder, v, arrayList.get((Integer) v.getTag()).getPostID(),"1", LikeCount);
        }
    }

    /**
     * Updates the icon, the text and the model count first, then sets the static post ID and like
     * flag before the like request that reads them.
     */
    private void imgLikeUnLike(int heart_wht, viewHolder rowHolder, View v, String postID,String Islike, int LikeCount) {
        rowHolder.imgLike.setImageResource(heart_wht);
        CommunityShare.POST_ID = postID;
        CommunityShare.is_Like = Islike;
        rowHolder.tvLike.setText(LikeCount + "");
        arrayList.get((Integer) v.getTag()).setLike(String.valueOf(LikeCount));
        // A new CommunityShare is created just to send the request; it picks up the post ID and
        // flag from its static fields.
        new CommunityShare().services_Webservices("like", sharedPreferences);
    }

    /**
     * Stores the row's model in the holder for later use by getView, then fills the header views
     * from it.
     */
    private void setDataToParentListView(int row, viewHolder rowHolder) {
        rowHolder.checklist = arrayList.get(row);
        rowHolder.tvName.setText(rowHolder.checklist.getName());
        rowHolder.tvMsg.setText(rowHolder.checklist.getMessage());
        rowHolder.tvDate.setText(rowHolder.checklist.getDateTime());
        rowHolder.tvLike.setText(rowHolder.checklist.getLike());
        rowHolder.tvComment.setText(rowHolder.checklist.getComment());
        rowHolder.tvXP.setText(rowHolder.checklist.getXP() + " XP");
        rowHolder.tvVehicleType.setText("What I drive: " + rowHolder.checklist.getVehicleType());
        // The avatar placeholder shows until Picasso loads the photo URL into the recycled image
        // view.
        Picasso.with(activity).load(rowHolder.checklist.getPhotoUrl()).placeholder(R.drawable.male_avatar).into(rowHolder.imgUser);
    }

    /**
     * The soft keyboard is forced visible only when the view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Returns false and shows the given message when the trimmed text is empty. Otherwise it
     * clears and turns off the error state so an earlier error does not stay on screen.
     */
    private boolean checkUserame(EditText etComment, TextInputLayout tiAlert_Coment, String str_loginmsg) {
        if (etComment.getText().toString().trim().isEmpty()) {
            tiAlert_Coment.setError(str_loginmsg);
            requestFocus(etComment);
            return false;
        } else {
            tiAlert_Coment.setErrorEnabled(false);
        }
        return true;
    }


    /**
     * Caches a row's views plus its current model and nested replies, so binding does not search
     * the layout again for recycled rows.
     */
    class viewHolder {
        TextView tvName, tvMsg, tvDate, tvLike, tvComment, tvXP, tvVehicleType;
        ImageView imgUser, imgLike, imgComment;
        LinearLayout linearLayout;
        ListView listview;
        Model_Class checklist;
        ArrayList<CommunityNested> categorys;
        CommunityNested cuisines;
    }

    //CommunityShare services Webservices STRING REQUEST
    public void services_Webservices(final String spec, final int position, final View v, final viewHolder rowHolder) {
        //Post URL
        String server_url = "https://service-host.example/mobile/webservices/final.php?version=9";

        // Create a dictionary of post parameters.
        final HashMap<String, String> params = new HashMap<String, String>();
        // The request posts the reply with the parent post ID and message from CommunityShare's
        // statics, plus session values from preferences.
        params.put("function", "customersavepost");
        params.put("parent_post", CommunityShare.POST_ID);
        params.put("Message", CommunityShare.strCommentMsg);
        // Missing preference keys default to null for these parameters.
        params.put("ContractID", sharedPreferences.getString("contract_id", null));
        params.put("CustomerID", sharedPreferences.getString("customer_id", null));
        params.put("user_id", sharedPreferences.getString("user_id", null));
        params.put("role_id", sharedPreferences.getString("user_cizacl_role_id", null));
        params.put("os", "android");
        params.put("auth_token", sharedPreferences.getString("auth_token", null));

        // A response with success 1 goes on to addCommentToPost with the row index and holder
        // captured when the request was made. Any other value shows a toast.
        stringRequest = new HttpStringRequest(server_url, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Stored in the field so addCommentToPost can read the "dealerposts" object
                    // from the same response.
                    jObj = new JSONObject(response);

                    int success = jObj.getInt("success");
                    if (success == 1) {
                        addCommentToPost(position, v, rowHolder);
                    } else {
                        Toast.makeText(activity, "No Valid Data", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    NetworkResponse networkResponse = error.networkResponse;
                    String errorMessage = "Carely app encountered an internal error. Please try again.";
                    // A specific message is chosen only when there is no network response. A
                    // timeout or no-connection error replaces the default text; any other error
                    // keeps it.
                    if (networkResponse == null) {
                        if (error.getClass().equals(TimeoutError.class)) {
                            errorMessage = "Request timeout";
                        } else if (error.getClass().equals(NoConnectionError.class)) {
                            errorMessage = "Failed to connect server";
                        }
                    }
                    Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                } catch (NullPointerException e) {
                }
            }
        });
        // Responses are not cached, so each send reaches the server.
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0 //disabling time outs
                , DefaultRetryPolicy.DEFAULT_MAX_RETRIES
                , DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request goes onto the shared app-wide queue and its callbacks arrive later.
        AppSingleton.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Rebuilds the post's reply list with the new server reply added, then puts the post back at
     * the same index and refreshes the list.
     */
    private void addCommentToPost(int position0, View v2, viewHolder rowHolder2) {

        // checklist1 and checklist2 refer to the same object, so the setters below write each
        // value back onto the same model.
        Model_Class checklist2 = arrayList.get(position0);
        Model_Class checklist1 = checklist2;
        checklist1.setName(checklist2.getName());
        checklist1.setPhotoUrl(checklist2.getPhotoUrl());
        checklist1.setMessage(checklist2.getMessage());
        checklist1.setLike(checklist2.getLike());
        checklist1.setComment(checklist2.getComment());
        checklist1.setVehicleType(checklist2.getVehicleType());
        checklist1.setXP(checklist2.getXP());
        checklist1.setDateTime(checklist2.getDateTime());
        checklist1.setIsLike(checklist2.getIsLike());
        checklist1.setPostID(checklist2.getPostID());
        ArrayList<CommunityNested> cuisines = checklist2.getCategories();

        // Existing replies are copied into new CommunityNested objects in their current order, and
        // the new reply is added after them.
        ArrayList<CommunityNested> list1 = new ArrayList<>();
        for (int j = 0; j < cuisines.size(); j++) {
            CommunityNested cuisines1 = cuisines.get(j);
            CommunityNested cuisines_New = new CommunityNested();
            cuisines_New.setName(cuisines1.getName());
            cuisines_New.setMessage(cuisines1.getMessage());
            cuisines_New.setDateTime(cuisines1.getDateTime());
            cuisines_New.setLike(cuisines1.getLike());
            cuisines_New.setComment(cuisines1.getComment());
            cuisines_New.setPhotoUrl(cuisines1.getPhotoUrl());
            cuisines_New.setXP(cuisines1.getXP());
            cuisines_New.setVehicleType(cuisines1.getVehicleType());
            cuisines_New.setIsLike(cuisines1.getIsLike());
            cuisines_New.setPostID(cuisines1.getPostID());
            list1.add(cuisines_New);
        }

        try {
            // The new reply is read from the "dealerposts" object. If a key is missing, the
            // JSONException is caught and the list keeps only the copied replies.
            JSONObject allPostjArray = jObj.getJSONObject("dealerposts");
            CommunityNested cuisines_New = new CommunityNested();
            cuisines_New.setName(allPostjArray.getString("CustomerFName"));
            cuisines_New.setPhotoUrl(allPostjArray.getString("CustomerImage"));
            cuisines_New.setMessage(allPostjArray.getString("Message"));
            cuisines_New.setLike(allPostjArray.getString("likes"));
            cuisines_New.setComment(allPostjArray.getString("totalcomment"));
            // The vehicle text is built from make, model and year, separated by spaces.
            cuisines_New.setVehicleType(allPostjArray.getString("Make") + " " + allPostjArray.getString("Model") + " " + allPostjArray.getString("VehYear"));
            cuisines_New.setXP(allPostjArray.getString("xp_points"));
            cuisines_New.setDateTime(allPostjArray.getString("PostDate"));
            cuisines_New.setIsLike(allPostjArray.getString("is_like"));
            cuisines_New.setPostID(allPostjArray.getString("post_id"));
            list1.add(cuisines_New);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Setting the list on the model lets the next getView for this row show the new reply.
        checklist1.setCategories(list1);
        // Removing and then inserting at the same index keeps the post's position and the list
        // size.
        arrayList.remove(position0);
        System.out.println("new Added item to Listview");
        arrayList.add(position0, checklist1);
        // Triggers a rebind, in which getView rebuilds the nested reply list from the updated
        // model.
        notifyDataSetChanged();
    }
}

/*
 * Lists glovie entries (title, description and a document flag) with Edit and Delete buttons on
 * each row, and each button carries its row position in its tag. Edit writes the entry's fields to
 * the private "my_prefs" preferences and swaps in the AddFile_Glovie fragment through the
 * Drawer_MyPCP host activity. Delete opens a non-cancelable confirmation dialog, and that dialog's
 * Delete button sends a delete request through the AppSingleton Volley queue. On a success reply
 * the row is removed and the list redrawn. A progress bar is laid over the activity while the
 * request runs, and both response callbacks hide it.
 */
package com.weltavan.Adaptor_MYPCP;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.Network_Volley.AppSingleton;
import com.weltavan.Network_Volley.HttpStringRequest;
import com.weltavan.Profile_MYPCP.AddFile_Glovie;
import com.weltavan.Profile_MYPCP.Glovie;
import com.weltavan.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Glovie_Adaptor extends BaseAdapter {

    /**
     * Holds the most recently parsed delete reply and is replaced on each response.
     */
    private JSONObject jsonObject;

    Activity context;
    LayoutInflater inflater;
    ArrayList<HashMap<String, String>> arr_Notify;
    SharedPreferences sharedPreferences;
    /**
     * Static, so it is shared by every instance of this adapter. It points at the bar from the
     * latest create_ProgressBar call, which is the one the callbacks hide.
     */
    public static ProgressBar progressBar;

    public Glovie_Adaptor(Activity context, ArrayList<HashMap<String, String>> arr_Notify) {
        this.context = context;
        this.arr_Notify = arr_Notify;
        this.sharedPreferences = this.context.getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        this.inflater = (LayoutInflater) this.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

    }

    private class ViewHolder {
        TextView tvtitle, tvDescription;
        ImageView imgDocument;
        Button btnEdit, btnDelete;

    }

    @Override
    public int getCount() {
        return arr_Notify.size();
    }

    @Override
    public Object getItem(int pos) {
        return pos;
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        // A null convertView means a fresh row is inflated and its child views are cached in a
        // holder. A recycled row reuses its holder, and every value below is rebound.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.glovie_layout, null);
            holder = new ViewHolder();
            holder.tvtitle = (TextView) convertView.findViewById(R.id.tvTitle_Glovie);
            holder.tvDescription = (TextView) convertView.findViewById(R.id.tvDescGlovie);
            holder.imgDocument = (ImageView) convertView.findViewById(R.id.imgDoc);
            holder.btnEdit = (Button) convertView.findViewById(R.id.btn_Edit);
            holder.btnDelete = (Button) convertView.findViewById(R.id.btn_Delete);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HashMap<String, String> map = arr_Notify.get(pos);
        holder.tvtitle.setText(map.get("Title"));
        holder.tvDescription.setText(map.get("Description"));
        // The value "0" shows the gray paperclip, and any other value shows the colored one. The
        // key must be present, because equals is called on its value.
        if (map.get("isDoc").equals("0")) {
            holder.imgDocument.setBackgroundResource(R.drawable.paperclip_gray);
        } else {
            holder.imgDocument.setBackgroundResource(R.drawable.paperclip);
        }

        // Both buttons get the current position as their tag. Listeners are set again on every
        // bind, so a recycled row never acts on its old position.
        holder.btnEdit.setTag(pos);
        holder.btnDelete.setTag(pos);
        holder.btnDelete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("chatPos", (Integer) v.getTag());
                editor.putBoolean("chatPosBoolean", true);
                // Nothing is removed here; removal happens only after the dialog is confirmed and
                // the server replies with success.
                dilague_Delete(pos, v);
            }
        });

        holder.btnEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag was set to this row's position in the latest bind, so it selects the
                // same entry that the row shows.
                HashMap<String, String> map = arr_Notify.get((Integer) v
                        .getTag());
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("Title", map.get("Title"));
                editor.putString("Description", map.get("Description"));
                editor.putString("glovie_id", map.get("glovie_id"));
                // chatPos and doc_array both receive the same row position.
                editor.putInt("chatPos", (Integer) v.getTag());
                editor.putBoolean("chatPosBoolean", true);
                editor.putInt("doc_array", (Integer) v.getTag());
                // commit writes synchronously, so these values are stored before the fragment is
                // shown.
                editor.commit();
                // The cast on the next line requires the adapter's activity to be a Drawer_MyPCP,
                // otherwise it throws ClassCastException.
                Glovie.editOrNot = false;
                ((Drawer_MyPCP) context).getFragment(new AddFile_Glovie(), -1);
            }
        });

        return convertView;

    }

    /**
     * Builds and shows the confirmation dialog. Because setCancelable(false) is used, the back key
     * and outside touches do not dismiss it, so only Delete or Close can close it.
     */
    private void dilague_Delete(final int position, final View v) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        builder
                .setMessage("Are you sure you to want delete this Glovie?")
                .setCancelable(false)

                .setPositiveButton("Delete",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                HashMap<String, String> glovie = arr_Notify.get((Integer) v
                                        .getTag());
                                // The id goes into the static Glovie.GlovieId and also into the
                                // request built by services_Webservices.
                                Glovie.GlovieId = glovie.get("glovie_id");

                                services_Webservices(glovie.get("glovie_id"), position);

                            }
                        })

                .setNegativeButton("Close",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.dismiss();
                            }
                        });
        // The custom title view replaces the standard dialog title, and its text is set after
        // inflation.
        View customeView = context.getLayoutInflater().inflate(R.layout.dialogue_titleview, null);
        builder.setCustomTitle(customeView);
        TextView tvdialogueTitle = (TextView) customeView.findViewById(R.id.tvDialogueTitle);
        tvdialogueTitle.setText("Delete Glovie Data");

        // This sets the animation style on the activity's window attributes, not on the dialog's
        // window.
        context.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_slide;

        AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * Removes the entry and tells the attached list to redraw. A position outside the list throws
     * IndexOutOfBoundsException from ArrayList.remove. It is called only from a successful delete
     * reply.
     */
    public void deleteItem(int position) {
        arr_Notify.remove(position);
        notifyDataSetChanged();


    }

    /**
     * Behaves the same as deleteItem: it removes the entry at position and notifies the list.
     */
    public void removeItem(int position) {
        arr_Notify.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Shows the progress overlay, then queues a request whose parameters name the delete function,
     * the contract, customer and glovie ids, the OS and the stored auth values. Any preference
     * that is missing goes in as null.
     */
    public void services_Webservices(String glovieid, final int position) {
        create_ProgressBar();

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("function", "customergloviedelete");
        hashMap.put("ContractID", sharedPreferences.getString("contract_id", null));
        hashMap.put("CustomerID", sharedPreferences.getString("customer_id", null));
        hashMap.put("glovie_id", glovieid);
        hashMap.put("os", "android");
        hashMap.put("isVcsUser", sharedPreferences.getString("isVcsUser", null));
        hashMap.put("auth_token", sharedPreferences.getString("auth_token", null));

        HttpStringRequest request = new HttpStringRequest("https://service-host.example/mobile/webservices/final.php?version=9", hashMap,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            // The bar is hidden before parsing, so it disappears even when the
                            // reply is not valid JSON.
                            progressBar.setVisibility(View.GONE);
                            jsonObject = new JSONObject(response);

                            // A reply with success 1 removes the row at the position captured when
                            // Delete was tapped (for example, tapping the fourth row removes index
                            // 3) and shows the server's message. Any other value shows "No Valid
                            // Data". A reply without "success" throws JSONException, which is
                            // printed below.
                            if (jsonObject.getInt("success") == 1) {
                                deleteItem(position);
                                Toast.makeText(context, jsonObject.getString("message"),
                                        Toast.LENGTH_LONG).show();
                            } else {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(context, "No Valid Data",
                                        Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            progressBar.setVisibility(View.GONE);
                            // A null networkResponse means no HTTP reply arrived. The exact-class
                            // checks turn TimeoutError into "Request timeout" and
                            // NoConnectionError into "Failed to connect server". Any error that
                            // carries an HTTP response keeps the generic message.
                            NetworkResponse response = error.networkResponse;
                            String msg = "MYPCP app encountered an internal error. Please try again.";
                            if (response == null) {
                                if (error.getClass().equals(TimeoutError.class))
                                    msg = "Request timeout";
                                else if (error.getClass().equals(NoConnectionError.class))
                                    msg = "Failed to connect server";
                            }

                            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                        } catch (NullPointerException npe) {

                        }
                    }
                });

        // Caching is off, so each delete goes to the server. The retry policy uses a zero initial
        // timeout with Volley's default retry count and backoff multiplier.
        request
                .setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance()
                .addToRequestQueue(request);

    }

    /**
     * Adds a full-size, centred LinearLayout on top of the activity's content and places a new
     * ProgressBar in it. Each call adds another layout and reassigns the static progressBar field.
     */
    public void create_ProgressBar() {

        //This is the linear layout the progress bar is added to
        LinearLayout ll = new LinearLayout(context);
        ll.setGravity(Gravity.CENTER);
        context.addContentView(ll, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        progressBar = new ProgressBar(context);
        ll.addView(progressBar);
    }


}

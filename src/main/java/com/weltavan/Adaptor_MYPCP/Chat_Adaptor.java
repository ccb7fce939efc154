/*
 * Shows a chat thread in which each message map is drawn with one of two layouts. The layout is
 * chosen by comparing the message's "user1" with the "user_id" stored in the "my_prefs"
 * preferences. getItemViewType picks the type, getView inflates and fills the matching layout, and
 * ViewHolder_Chat holds view slots for both. Other users' messages show name, phone, avatar and an
 * optional uploaded image, with taps opening the image in a dialog, links in a browser and the
 * phone number through make_Call. Messages from the stored user show text, date, avatar and image.
 */
package com.weltavan.Adaptor_MYPCP;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weltavan.Alert_Dialogue.AlertDialogue;
import com.weltavan.Navigation_Drawer.TextViewLinkHandler;
import com.weltavan.R;
import com.weltavan.Schedule_Appointment.Chats_MYPCP;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class Chat_Adaptor extends BaseAdapter {

    FragmentActivity activity;
    LayoutInflater inflater;
    ArrayList<HashMap<String, String>> arrayList;
    /**
     * Overwritten on every getItemViewType call, so it holds only the sender of the last position
     * asked about.
     */
    String strSender;
    SharedPreferences sharedPreferences;


    public Chat_Adaptor(FragmentActivity activity, ArrayList<HashMap<String, String>> arrayList) {
        this.arrayList = arrayList;
        this.activity = activity;
        sharedPreferences = activity.getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        inflater = (LayoutInflater) this.activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Two types let the ListView keep recycled rows per type, so a view passed back for a position
     * always has that type's layout and holder.
     */
    @Override
    public int getViewTypeCount() {

        return 2;
    }

    @Override
    public View getView(final int parentPosition, View view, ViewGroup viewGroup) {
        ViewHolder_Chat viewHolder;


        if (view == null) {

            // Type 0 inflates chat_item with the sender's name, phone and avatar views; type 1
            // inflates chat_item_reciever with only message, date and two images. The other
            // layout's holder fields stay null.
            if (getItemViewType(parentPosition) == 0) {

                view = inflater.inflate(R.layout.chat_item, null);
                viewHolder = new ViewHolder_Chat();
                viewHolder.tvSenderName = (TextView) view.findViewById(R.id.tvChatSchdName);
                viewHolder.tvMessage = (TextView) view.findViewById(R.id.tvSchdChat_MSg);
                viewHolder.tvDatetime = (TextView) view.findViewById(R.id.tvSchChatDate);
                viewHolder.tvSenderRegardName = (TextView) view.findViewById(R.id.tvSchdRegardName);
                viewHolder.tvSenderPhone = (TextView) view.findViewById(R.id.tvSchdChatSendPh);
                viewHolder.imgLoginUser = (ImageView) view.findViewById(R.id.imgSchdChatSender);
                viewHolder.imgChatSender_Show = (ImageView) view.findViewById(R.id.imgChatShcd_SenderShow);

            } else {

                view = inflater.inflate(R.layout.chat_item_reciever, null);
                viewHolder = new ViewHolder_Chat();
                viewHolder.tvReciverMsg = (TextView) view.findViewById(R.id.tvSchdChatRecMsg);
                viewHolder.tv_RecDate = (TextView) view.findViewById(R.id.tvSchdChat_Rec_Date);
                viewHolder.imgReciver = (ImageView) view.findViewById(R.id.imgSchdChat_Recvr);
                viewHolder.imgChatRecvrShow = (ImageView) view.findViewById(R.id.imgChatSchdRecShow);

            }

            view.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder_Chat) view.getTag();


        }

        if (getItemViewType(parentPosition) == 0) {

            HashMap<String, String> chat = arrayList.get(parentPosition);

            viewHolder.tvSenderName.setText(chat.get("user1Name"));
            viewHolder.tvDatetime.setText(chat.get("chatdate"));
            viewHolder.tvMessage.setText(chat.get("message"));
            viewHolder.tvSenderRegardName.setText(chat.get("user1Name"));
            viewHolder.tvSenderPhone.setText(chat.get("User1Phone"));

            // Picasso shows male_avatar until the avatar URL has loaded.
            Picasso.with(activity)
                    .load(chat.get("User1Image"))
                    .placeholder(R.drawable.male_avatar)
                    .into(viewHolder.imgLoginUser);

            // upload_img must be present in the map. "" hides the image; any other value shows it
            // and loads that URL. Both branches set visibility because a recycled row keeps its
            // last state.
            if (!chat.get("upload_img").equals("")) {

                viewHolder.imgChatSender_Show.setVisibility(View.VISIBLE);

                Picasso.with(activity).load(chat.get("upload_img")).into(viewHolder.imgChatSender_Show);

            } else {

                viewHolder.imgChatSender_Show.setVisibility(View.GONE);
            }

            // The tag lets the click handler find this row's map and pass its upload_img URL to
            // the image dialog.
            viewHolder.imgChatSender_Show.setTag(parentPosition);
            viewHolder.imgChatSender_Show.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    HashMap<String, String> chat = arrayList.get((Integer) view.getTag());

                    new AlertDialogue(activity).dialogueGlovie_Image(activity, false, false, chat.get("upload_img"), "c");


                }
            });


            viewHolder.tvMessage.setMovementMethod(new TextViewLinkHandler() {
                @Override
                public void onLinkClick(final String url) {


                    if (viewHolder.tvMessage.getText().toString().contains("http://bit.ly/")) {

                        new Chats_MYPCP().services_Webservices("link");
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(intent);
                }
            });


            // Tapping the phone text reads User1Phone from the row at the tagged position and
            // passes it to make_Call.
            viewHolder.tvSenderPhone.setTag(parentPosition);
            viewHolder.tvSenderPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    HashMap<String, String> chat = arrayList.get((Integer) view.getTag());

                    make_Call(chat.get("User1Phone"));


                }
            });


        } else {

            // Messages from the stored user fill only the fields that the chat_item_reciever
            // layout provides.
            HashMap<String, String> Schedulechat = arrayList.get(parentPosition);

            viewHolder.tvReciverMsg.setText(Schedulechat.get("message"));
            viewHolder.tv_RecDate.setText(Schedulechat.get("chatdate"));

            Picasso.with(activity)
                    .load(Schedulechat.get("User1Image"))
                    .placeholder(R.drawable.male_avatar)
                    .into(viewHolder.imgReciver);


            // Same empty-string rule as the other layout: "" hides the uploaded image, and any
            // other value loads it.
            if (!Schedulechat.get("upload_img").equals("")) {

                viewHolder.imgChatRecvrShow.setVisibility(View.VISIBLE);

                Picasso.with(activity).load(Schedulechat.get("upload_img")).into(viewHolder.imgChatRecvrShow);

            } else {

                viewHolder.imgChatRecvrShow.setVisibility(View.GONE);
            }


            viewHolder.imgChatRecvrShow.setTag(parentPosition);
            viewHolder.imgChatRecvrShow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    HashMap<String, String> chat = arrayList.get((Integer) view.getTag());

                    new AlertDialogue(activity).dialogueGlovie_Image(activity, false, false, chat.get("upload_img"), "c");


                }
            });


        }

        // Runs for both types. For type 0 rows tvReciverMsg was never assigned, so the call throws
        // and the catch logs it. Only type 1 rows end up with this handler, and their links open
        // directly without the "link" request.
        try {
            viewHolder.tvReciverMsg.setMovementMethod(new TextViewLinkHandler() {
                @Override
                public void onLinkClick(String url) {


                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(intent);
                }
            });


        } catch (Exception e) {
            Log.d("json error adaptor", e.getMessage());
        }


        return view;

    }

    /**
     * Returns 1 when the message's "user1" equals the stored "user_id", else 0. If no user_id is
     * stored, getString returns null and equals is false, so every message is type 0. A map
     * without "user1" throws NullPointerException.
     */
    @Override
    public int getItemViewType(int position) {

        strSender = arrayList.get(position).get("user1");

        if (strSender.equals(sharedPreferences.getString("user_id", null))) {

            return 1;

        } else

            return 0;


    }

    /**
     * A holder is shared by both layouts; only the fields belonging to the inflated layout are
     * ever filled.
     */
    private class ViewHolder_Chat {
        TextView tvSenderName, tv_RecDate, tvDatetime, tvMessage, tvReciverMsg, tvSenderPhone, tvReciverPhone, tvSenderRegardName;
        ImageView imgChatSender_Show, imgChatRecvrShow, imgLoginUser, imgReciver;

    }

    /**
     * The text "null" shows a toast. Without CALL_PHONE permission, the method asks for it with
     * request code 212 and does not dial in that pass. With permission, it sends ACTION_CALL to
     * "tel:" plus the number, so "5551234" becomes tel:5551234. A null reference throws inside the
     * try, and only its stack trace is printed.
     */
    private void make_Call(String strPhone) {

        try {
            if (strPhone.equals("null") || strPhone.equals(null)) {
                Toast.makeText(activity, "No Phone is available", Toast.LENGTH_LONG).show();

            } else {

                if (ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.CALL_PHONE},
                            212);
                } else {

                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + strPhone));
                    activity.startActivity(callIntent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}

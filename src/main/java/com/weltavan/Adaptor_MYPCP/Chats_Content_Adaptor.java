/*
 * Binds a list of chat messages, each a string map, to ListView rows and picks one of two layouts
 * by comparing the message's "user1" value with the "user_id" saved in the "my_prefs" preferences.
 * getItemViewType decides the row kind, and getView inflates or reuses a row and fills it through
 * a ViewHolder_Chat. Click listeners on each row call back into the activity to show an image
 * dialog, open links or dial a phone number. The visible fragment is looked up once in the
 * constructor and later decides which chat screen is told about short-link clicks. Type 0 rows
 * show name, phone and avatar; type 1 rows show text, date and images.
 */
package com.weltavan.Adaptor_MYPCP;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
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
import com.weltavan.Chats_View.Chats_Content;
import com.weltavan.Navigation_Drawer.Get_Visible_Fragment;
import com.weltavan.Navigation_Drawer.TextViewLinkHandler;
import com.weltavan.R;
import com.weltavan.Referral_Sales_Chat.AdminReferral.Admin_Referral_Chats_Content;
import com.weltavan.Referral_Sales_Chat.Referral_Chats_Content;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class Chats_Content_Adaptor extends BaseAdapter {
    FragmentActivity activity;
    /**
     * Each map is one message; getView reads the keys user1, message, chatdate, user1Name,
     * User1Phone, User1Image and upload_img.
     */
    ArrayList<HashMap<String, String>> arrayList;
    LayoutInflater inflater;
    /**
     * Overwritten by every getItemViewType call, so it only holds the user1 value of the last row
     * asked about.
     */
    String strSender;
    SharedPreferences sharedPreferences;
    Fragment       fragment;


    public Chats_Content_Adaptor(FragmentActivity activity, ArrayList<HashMap<String, String>> arrayList) {
        this.arrayList = arrayList;
        this.activity = activity;
        sharedPreferences=activity.getSharedPreferences("my_prefs", 0);
        inflater = (LayoutInflater) this.activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Captured once, so a fragment change after the adaptor is built is not seen by the link
        // handler in getView.
        fragment=new Get_Visible_Fragment(activity).getVisibleFragment();
        Log.d("json adaptor",String.valueOf(fragment));
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the row's map.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The count must match the two values getItemViewType returns, so the ListView only hands back
     * a recycled row of the same layout, which the holder cast in getView relies on.
     */
    @Override
    public int getViewTypeCount() {
        // sender and receiver rows
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        strSender=arrayList.get(position).get("user1");
        // Type 1 when the message's user1 equals the stored user_id, otherwise 0; with no stored
        // user_id the comparison is against null, so every row is type 0, and a map without user1
        // makes equals throw NullPointerException.
        if(strSender.equals(sharedPreferences.getString("user_id",null))){
            return 1;
        }
        else{
            return 0;
        }

    }

    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder_Chat holder_chat = null;

        // Only fresh views are inflated; a recycled view already carries a holder of its own
        // layout type.
        if (view == null) {

            if (getItemViewType(position)==0) {

                view = inflater.inflate(R.layout.chats_content_layout, null);
                holder_chat = new ViewHolder_Chat();
                holder_chat.tvMessage=view.findViewById(R.id.tvChatContent);
                holder_chat.tv_SenderDate=view.findViewById(R.id.tvChatSender_Date);
                holder_chat.tvSenderName=view.findViewById(R.id.tvChatSchdName);
                holder_chat.tvSenderPhone=view.findViewById(R.id.tvSchdChatSendPh);
                holder_chat.imgLoginUser=view.findViewById(R.id.imgChatContent);
                holder_chat.imgChatSender_Show=view.findViewById(R.id.imgChat_SenderShow);


            } else {

                view = inflater.inflate(R.layout.chats_content_receiver_layout, null);
                holder_chat = new ViewHolder_Chat();
                holder_chat.tvReciverMsg=view.findViewById(R.id.tvChatContent_Recvr);
                holder_chat.tvChatRec_Date=view.findViewById(R.id.tvChat_Rec_Date);
                holder_chat.imgReciver=view.findViewById(R.id.imgChatCont_Recvr);
                holder_chat.imgChatRecvrShow=view.findViewById(R.id.imgChatRecShow);
            }

            // The holder goes in the view tag so a recycled row skips the findViewById lookups.
            view.setTag(holder_chat);
        } else {
            holder_chat = (ViewHolder_Chat) view.getTag();
        }
           if(getItemViewType(position)==0) {
              //Sender's Chat Msg
              HashMap<String, String> map = new HashMap<String, String>();
              map = arrayList.get(position);
              // The literal two-character sequence backslash-n in the stored text becomes a real
              // line break, so a stored Hi\nthere shows on two lines; a map without message throws
              // here.
              holder_chat.tvMessage.setText(map.get("message").replace("\\n", "\n"));

              holder_chat.tv_SenderDate.setText(map.get("chatdate"));
              holder_chat.tvSenderName.setText(map.get("user1Name"));
              holder_chat.tvSenderPhone.setText(map.get("User1Phone"));


             // Picasso shows male_avatar until the User1Image picture is loaded.
             Picasso.with(activity)
                     .load(map.get("User1Image"))
                     .placeholder(R.drawable.male_avatar)
                     .into(holder_chat.imgLoginUser);



             // An empty upload_img hides the attachment view; both branches set visibility because
             // a recycled row keeps the previous row's state, and a map without upload_img throws
             // NullPointerException.
             if (!map.get("upload_img").
                     equals(""))
             {
                 holder_chat.imgChatSender_Show.setVisibility(View.VISIBLE);
                 Picasso.with(activity)
                         .load(map.get("upload_img"))
                         .into(holder_chat.imgChatSender_Show);

             } else {
                 holder_chat.imgChatSender_Show.setVisibility(View.GONE);
             }

              // The position goes in the tag and is read back at click time to find the map whose
              // image the dialog should show.
              holder_chat.imgChatSender_Show.setTag(position);
              holder_chat.imgChatSender_Show.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {

                      final HashMap<String, String>map=arrayList.get((Integer) view.getTag());
                      new AlertDialogue(activity).dialogueGlovie_Image
                              (activity,false,false,
                                      map.get("upload_img"),"c");

                  }
              });

              // A final copy is needed so the anonymous link handler can read this row's message
              // text.
              final  ViewHolder_Chat holderChat=holder_chat;
              holder_chat.tvMessage.setMovementMethod(new TextViewLinkHandler() {
                  @Override
                  public void onLinkClick(String url) {
                      // short links are reported to the visible chat screen's web service
                      if(holderChat.tvMessage.getText().toString().contains("http://bit.ly/")){
                          // The captured fragment's type picks which screen class gets the link
                          // report, on a freshly created instance; any other fragment, including
                          // null, falls through to the admin referral class.
                          if(fragment instanceof Chats_Content) {
                              new Chats_Content().services_Webservices("link");
                              Log.d("json adaptor", "Chat contect");
                          }
                          else if(fragment instanceof Referral_Chats_Content){
                              Log.d("json adaptor", "Referral_Chats_Content");
                              new Referral_Chats_Content().services_Webservices("link");
                          }
                          else{
                              Log.d("json adaptor", "Admin Chat");
                              new Admin_Referral_Chats_Content().services_Webservices("link");
                          }
                      }

                      // The link opens in an external viewer whether or not it was reported.
                      Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                      activity.startActivity(i);
                  }
              });

            holder_chat.tvSenderPhone.setTag(position);
            holder_chat.tvSenderPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String phoneNUmber = null;
                    HashMap<String, String> map = new HashMap<String, String>();
                    map = arrayList.get((Integer) view.getTag());
                    phoneNUmber = (map.get("User1Phone"));
                    // The number comes from the map found through the tag, so a recycled phone
                    // view dials the row it is currently bound to.
                    make_Call(phoneNUmber);
                }
            });
        }
        else{
            //Receiver's Chat Msg
            HashMap<String, String> map = new HashMap<String, String>();
            map = arrayList.get(position);
            // Same backslash-n conversion as the other row type.
            holder_chat.tvReciverMsg.setText(map.get("message").replace("\\n", "\n"));
            holder_chat.tvChatRec_Date.setText(map.get("chatdate"));

            Picasso.with(activity)
                    .load(map.get("User1Image"))
                    .placeholder(R.drawable.male_avatar)
                    .into(holder_chat.imgReciver);

            if (!map.get("upload_img").
                    equals(""))
            {
                holder_chat.imgChatRecvrShow .setVisibility(View.VISIBLE);
                Picasso.with(activity)
                        .load(map.get("upload_img"))
                        .into( holder_chat.imgChatRecvrShow);

            } else {
                holder_chat.imgChatRecvrShow.setVisibility(View.GONE);
            }

            holder_chat.imgChatRecvrShow.setTag(position);
            holder_chat.imgChatRecvrShow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final HashMap<String, String>map=arrayList.get((Integer) view.getTag());
                    new AlertDialogue(activity).dialogueGlovie_Image
                            (activity,false,false,
                                    map.get("upload_img"),"c");

                }
            });

            // Any exception while setting the movement method is only logged, and the row is still
            // returned.
            try {
                holder_chat.tvReciverMsg.setMovementMethod(new TextViewLinkHandler() {
                    @Override
                    public void onLinkClick(String url) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        activity.startActivity(i);
                    }
                });
            }
            catch (Exception e){
                Log.d("json",e.getMessage());
            }
        }
        return view;
    }
    /**
     * Holds views for both layouts; for a given row only the six type 0 fields or the four type 1
     * fields are assigned.
     */
    private class ViewHolder_Chat {
        TextView tvMessage,tvSenderName,tvSenderPhone,tvReciverMsg,tvChatRec_Date,tv_SenderDate;
        ImageView imgLoginUser,imgReciver,imgChatSender_Show,imgChatRecvrShow;
    }

    private void make_Call(String phn) {
        try {
        // Both a null value and the string "null" count as no number and show a toast instead of
        // dialing.
        if(phn != null && !phn.equals("null")){
        // Without CALL_PHONE the permission is requested with request code 212 and this tap does
        // not dial; nothing in this method retries the call after the user answers.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE},
                    212);
        } else {
            // ACTION_CALL starts the call directly, which is why the permission check above is
            // needed first.
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + phn));
            activity.startActivity(intent);
        }
    }else{
        Toast.makeText(activity,"No Phone is available",Toast.LENGTH_LONG).show();
    }
    } catch (Exception e) {
        e.printStackTrace();
    }
    }
}

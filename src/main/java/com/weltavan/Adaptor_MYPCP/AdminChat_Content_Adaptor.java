/*
 * Binds a list of chat messages, each held as a string map, to list rows, choosing a sender or a
 * receiver layout per row from the "user2reference" value. getView inflates each layout once,
 * caches its views in a ViewHolder_Chat, fills text, images and icons, and stores the row position
 * in the tag of each clickable view. The shared onClick reads that tag back to find the row's map.
 * Favourite and flag taps flip the value in the map, redraw the list, and pass the message id and
 * the old value to the owning Admin_MainChat_Content before calling its web service; phone taps go
 * through make_Call, and appointment taps open a Custome_info_Dialogue.
 */
package com.weltavan.Adaptor_MYPCP;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltavan.AdminMyPCP.Admin_Chat.Admin_MainChat_Content;
import com.weltavan.AdminMyPCP.Admin_Chat.Custome_info_Dialogue;
import com.weltavan.Alert_Dialogue.AlertDialogue;
import com.weltavan.Animation_Utils.MyBounceInterpolator;
import com.weltavan.Navigation_Drawer.TextViewLinkHandler;
import com.weltavan.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The adapter is also the click listener for every tappable view it inflates, so one onClick tells
 * the views apart by resource id.
 */
public class AdminChat_Content_Adaptor extends BaseAdapter implements View.OnClickListener{

    LayoutInflater inflater;
    /**
     * Rows in display order; each map is read by string keys such as "message", "favourite",
     * "flag" and "ScheduleStatus", and favourite and flag values are changed in place on tap.
     */
    ArrayList<HashMap<String,String >> arrayList;
    FragmentActivity activity;
    /**
     * Holder of the row most recently bound by getView; change_Status_of_Btn reads the date text
     * from it, so it must point at the row being bound when that method runs.
     */
    private ViewHolder_Chat holderChat=null;
    SharedPreferences sharedPreferences;
    /**
     * Owning screen that receives the message id and flag values set here and runs the follow-up
     * web calls.
     */
    Admin_MainChat_Content adminMainChatContent;

    /**
     * Overwritten by every getItemViewType call and only used inside it.
     */
    String strSender;
    public AdminChat_Content_Adaptor(FragmentActivity activity, ArrayList<HashMap<String, String>> arr_ChatContent, Admin_MainChat_Content adminMainChatContent) {
        this.arrayList = arr_ChatContent;
        this.activity =activity;
        this.adminMainChatContent=adminMainChatContent;
        sharedPreferences=activity.getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the map; callers needing the data go through arrayList.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View getView(int position, View v, ViewGroup parent) {
        View vi=v;
        if(v==null){

            // Type 0 rows use the sender layout and type 1 rows the receiver layout; each branch
            // fills only the holder fields of its own layout, so the other layout's fields stay
            // null.
            if (getItemViewType(position) == 0) {
                   vi=inflater.inflate(R.layout.admin_chats_content_layout, null);
                holderChat=new ViewHolder_Chat();
                holderChat.tvMessage =(TextView)vi.findViewById(R.id.tvChatContent);
                holderChat.tv_SenderDate=(TextView)vi.findViewById(R.id.tvChatSender_Date);
                holderChat.tvSenderName=(TextView)vi.findViewById(R.id.tvChatSchdName);
                holderChat.tvSenderPhone =(TextView)vi.findViewById(R.id.tvSchdChatSendPh);
                holderChat.tvSender_Service_Phone =(TextView)vi.findViewById(R.id.tvSchdChatSend_Service_Ph);
                holderChat.imgLoginUser=(ImageView) vi.findViewById(R.id.imgChatContent);
                holderChat.imgChatSender_Show=(ImageView) vi.findViewById(R.id.imgChat_SenderShow);
                holderChat.imgChatContent_Fav=(ImageView) vi.findViewById(R.id.imgChatContent_Fav);
                holderChat.imgChatContentFlag=(ImageView) vi.findViewById(R.id.imgChatContent_Flag);

                holderChat.tvSenderPhone.setOnClickListener(this);
                holderChat.tvSender_Service_Phone.setOnClickListener(this);
                holderChat.imgChatSender_Show.setOnClickListener(this);
                holderChat.imgChatContent_Fav.setOnClickListener(this);
                holderChat.imgChatContentFlag.setOnClickListener(this);
            } else {
                vi= inflater.inflate(R.layout.admin_chats_content_receiver_layout, null);
                holderChat=new ViewHolder_Chat();
                holderChat.tvReciverMsg =(TextView)vi.findViewById(R.id.tvChatContent_Recvr);
                holderChat.tvChatRec_Date=(TextView)vi.findViewById(R.id.tvChat_Rec_Date);
                holderChat.tvReciverName=(TextView)vi.findViewById(R.id.tvChatRec_Name);
                holderChat.tvReciverPh =(TextView)vi.findViewById(R.id.tvChatRecPh);
                holderChat.tvReciver_Req_dateTime=(TextView)vi.findViewById(R.id.tvChatRec_Req_Ph);
                holderChat.tvReciverServices =(TextView)vi.findViewById(R.id.tvChatRec_Services);
                holderChat.tvChatRec_Appointment=(TextView)vi.findViewById(R.id.tvChatRec_Appointment);
                holderChat.imgReciver=(ImageView) vi.findViewById(R.id.imgChatCont_Recvr);
                holderChat.imgChatRecvrShow=(ImageView) vi.findViewById(R.id.imgChatRecShow);
                holderChat.imgChatCont_Recvr_Fav=(ImageView) vi.findViewById(R.id.imgChatCont_Recvr_Fav);
                holderChat.imgChatCont_RecvrFlag=(ImageView) vi.findViewById(R.id.imgChatCont_Recvr_Flag);
                holderChat.btnAppointment_Status=(Button) vi.findViewById(R.id.btnChatRec_Appointment);
                holderChat.layoutReciver=(LinearLayout) vi.findViewById(R.id.layoutAdmin_Reciver);

                holderChat.tvReciverPh.setOnClickListener(this);
                holderChat.imgChatRecvrShow.setOnClickListener(this);
                holderChat.imgReciver.setOnClickListener(this);
                holderChat.imgChatCont_Recvr_Fav.setOnClickListener(this);
                holderChat.imgChatCont_RecvrFlag.setOnClickListener(this);
                holderChat.btnAppointment_Status.setOnClickListener(this);
            }
            // The holder travels with the view, so a recycled view skips the findViewById lookups;
            // the framework only hands back a view of the same type because getViewTypeCount
            // returns 2.
            vi.setTag(holderChat);
        }
        else {
            holderChat=(ViewHolder_Chat)vi.getTag();
        }

        if(getItemViewType(position)==0){
            HashMap<String,String> arr=arrayList.get(position);
            // Turns the two-character sequences backslash-n and backslash-quote in the stored text
            // into a real line break and apostrophe, so "Hi\nthere" as stored shows on two lines.
            holderChat.tvMessage.setText(arr.get("message").replace("\\n", "\n").replace("\\'", "'"));
            holderChat.tv_SenderDate.setText(arr.get("chatdate"));
            holderChat.tvSenderName.setText(arr.get("user1Name"));
            holderChat.tvSenderPhone.setText(arr.get("User1Phone"));
            holderChat.tvSender_Service_Phone.setText(arr.get("DealerTelephone"));

            Picasso.with(activity).load(arr.get("User1Image")).placeholder(R.drawable.male_avatar).into(holderChat.imgLoginUser);

            // An empty "upload_img" hides the attachment view; the else branch is needed because a
            // recycled view may still be visible from an earlier row.
            if(!arr.get("upload_img").equals("")){
                holderChat.imgChatSender_Show.setVisibility(View.VISIBLE);
                Picasso.with(activity).load(arr.get("upload_img")).into(holderChat.imgChatSender_Show);
            }
            else {
                holderChat.imgChatSender_Show.setVisibility(View.GONE);
            }
            // Any value other than "0" draws the filled icon, matching how imgFav_unfavourite
            // flips the value back to "0" on the next tap.
            if(arr.get("favourite").equals("0")){
                holderChat.imgChatContent_Fav.setImageResource(R.drawable.un_favourite);
            }
            else {
                holderChat.imgChatContent_Fav.setImageResource(R.drawable.favourite);
            }
            if(arr.get("flag").equals("0")){
                holderChat.imgChatContentFlag.setImageResource(R.drawable.black_flag);
            }
            else {
                holderChat.imgChatContentFlag.setImageResource(R.drawable.red_flag);
            }
            // Links in the message open through an ACTION_VIEW intent on the tapped URL.
            holderChat.tvMessage.setMovementMethod(new TextViewLinkHandler() {
                @Override
                public void onLinkClick(String url) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(intent);
                }

            });
            // Tags are reset on every bind, since a recycled view would otherwise still carry the
            // position of the row it showed before.
            holderChat.imgChatSender_Show.setTag(position);
            holderChat.tvSenderPhone.setTag(position);
            holderChat.tvSender_Service_Phone.setTag(position);
            holderChat.imgChatContent_Fav.setTag(position);
            holderChat.imgChatContentFlag.setTag(position);
        }
        else {
            // Any exception in this block, such as from the static JSON lookup on the next lines,
            // is logged by the outer catch, and the fields after the failing step are left as they
            // were.
            try
            {
                HashMap<String,String> arr=arrayList.get(position);

                holderChat.tvReciverMsg.setText(arr.get("message").replace("\\n", "\n").replace("\\'", "'"));
                holderChat.tvChatRec_Date.setText(arr.get("chatdate"));
                // Appends the contract number from Custome_info_Dialogue's static JSON, so every
                // receiver row shows that same value, for example "Ann (C-12)".
                holderChat.tvReciverName.setText(arr.get("user1Name")+" ("+Custome_info_Dialogue.json.getString("ContractNo")+")");
                holderChat.tvReciverPh.setText(arr.get("User1Phone"));

                Picasso.with(activity).load(arr.get("User1Image")).placeholder(R.drawable.male_avatar).into(holderChat.imgReciver);

                if(!arr.get("upload_img").equals("")){
                    holderChat.imgChatRecvrShow.setVisibility(View.VISIBLE);
                    Picasso.with(activity).load(arr.get("upload_img")).into(holderChat.imgChatRecvrShow);
                }
                else {
                    holderChat.imgChatRecvrShow.setVisibility(View.GONE);
                }

                // The stored date is the literal text "null" when the message carries no
                // appointment, which hides the appointment block and its heading.
                if (arr.get("ScheduleDate").equals("null")) {
                    holderChat.layoutReciver.setVisibility(View.GONE);
                    holderChat.tvChatRec_Appointment.setVisibility(View.GONE);
                } else {
                    holderChat.layoutReciver.setVisibility(View.VISIBLE);
                    holderChat.tvChatRec_Appointment.setVisibility(View.VISIBLE);
                    // The date is set before change_Status_of_Btn runs because its cancelled case
                    // reads this text back through holderChat.
                    holderChat.tvReciver_Req_dateTime.setText(arr.get("ScheduleDate"));
                    holderChat.tvReciverServices.setText(arr.get("ScheduleService").replace("<br>", "\n"));
                    change_Status_of_Btn(holderChat.btnAppointment_Status, arr.get("ScheduleStatus"));
                }
                if (arr.get("favourite").equals("0")) {
                    holderChat.imgChatCont_Recvr_Fav.setImageResource(R.drawable.un_favourite);
                } else {
                    holderChat.imgChatCont_Recvr_Fav.setImageResource(R.drawable.favourite);
                }
                if (arr.get("flag").equals("0")) {
                    holderChat.imgChatCont_RecvrFlag.setImageResource(R.drawable.black_flag);
                } else {
                    holderChat.imgChatCont_RecvrFlag.setImageResource(R.drawable.red_flag);
                }
                try {
                    holderChat.tvReciverMsg.setMovementMethod(new TextViewLinkHandler() {
                        @Override
                        public void onLinkClick(String url) {
                            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            activity.startActivity(intent);
                        }

                    });
                }
                catch (Exception e){
                    Log.d("json",e.getMessage());
                }
                holderChat.tvReciverPh.setTag(position);
                holderChat.imgChatRecvrShow.setTag(position);
                holderChat.imgChatCont_Recvr_Fav.setTag(position);
                holderChat.imgChatCont_RecvrFlag.setTag(position);
                holderChat.imgReciver.setTag(position);
                holderChat.btnAppointment_Status.setTag(position);
            }
            catch (Exception e)
            {
                Log.d("json error adaptor",e.getMessage());
            }
        }
        return vi;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType can return, 0 and 1.
        return 2; // we have two type of view -- left and right
    }

    @Override
    public int getItemViewType(int position) {
        // A row whose "user2reference" is exactly "DealerShipID" gets type 1 and the receiver
        // layout; every other value, including differing case, gets type 0.
        strSender = arrayList.get(position).get("user2reference");
        if (strSender.equals("DealerShipID")) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onClick(View v) {

        // Every case reads the row position from the tapped view's tag, which getView set during
        // the latest bind.
        switch (v.getId()){

            case R.id.imgChatRecShow:

                HashMap<String,String> arrImg=arrayList.get((int)v.getTag());
                // Opens the uploaded image of the row in a dialog with the same arguments as the
                // sender-side image case.
                new AlertDialogue(activity).dialogueGlovie_Image(activity, false, false,arrImg.get("upload_img"),"c");

                break;

            case R.id.tvChatRecPh:

                String strPh=arrayList.get((int)v.getTag()).get("User1Phone");
                make_Call(strPh);

                break;

            case R.id.tvSchdChatSendPh:

                String strSendPh=arrayList.get((int)v.getTag()).get("User1Phone");
                make_Call(strSendPh);

                break;

            case R.id.tvSchdChatSend_Service_Ph:

                String strSendServicePh=arrayList.get((int)v.getTag()).get("DealerTelephone");
                make_Call(strSendServicePh);

                break;

            case R.id.imgChat_SenderShow:

                HashMap<String,String> arrSenderImg=arrayList.get((int)v.getTag());
                new AlertDialogue(activity).dialogueGlovie_Image(activity, false, false,arrSenderImg.get("upload_img"),"c");

                break;
            case R.id.imgChatContent_Fav:

                imgFav_unfavourite(v,"favourite","fav");

                break;
            case R.id.imgChatContent_Flag:

                imgFav_unfavourite(v,"flag","flag");

                break;
            case R.id.imgChatCont_Recvr:

                // The guest marker is stored on the screen before the dialog is built, so the
                // dialog can read it from there.
                adminMainChatContent.strIsGuest=arrayList.get((int)v.getTag()).get("IsGuest");
                Custome_info_Dialogue customeInfoDialogue = new Custome_info_Dialogue(adminMainChatContent);
                customeInfoDialogue.showCustome_Info();

                break;
            case R.id.imgChatCont_Recvr_Fav:

                imgFav_unfavourite(v,"favourite","fav");

                break;
            case R.id.imgChatCont_Recvr_Flag:

                imgFav_unfavourite(v,"flag","flag");

                break;
            case R.id.btnChatRec_Appointment:

                String strSchdStatus = arrayList.get((int)v.getTag()).get("ScheduleStatus");
                // Only status "1" (confirm request) and "3" (update request) open the appointment
                // editor; taps on confirmed or cancelled appointments do nothing.
                if(strSchdStatus.equals("1") || strSchdStatus.equals("3")) {

                    // Message id and guest marker are set on the screen first, then the row's
                    // whole map is passed to update_Appointment.
                    adminMainChatContent.strFav_UnFavourite_MsgID=arrayList.get((int)v.getTag()).get("message_id");
                    adminMainChatContent.strIsGuest=arrayList.get((int)v.getTag()).get("IsGuest");

                    Custome_info_Dialogue customeInfoDialogue1 = new Custome_info_Dialogue(adminMainChatContent);
                    customeInfoDialogue1.update_Appointment(arrayList.get((int) v.getTag()));

                }

                break;
        }

    }
    /**
     * Flips a "0"/"1" value stored under strKey and sends the change; strFKey is the short name
     * passed to the screen's web service, "fav" or "flag".
     */
    private void imgFav_unfavourite(View v,String strKey,String strFKey) {

        adminMainChatContent.strFav_UnFavourite_MsgID=arrayList.get((int)v.getTag()).get("message_id");

        // Records the value before the flip, so with "favourite" at "0" the screen holds "0" while
        // the map now holds "1" and the icon redraws as a favourite.
        adminMainChatContent.strFav_UnFavourite=arrayList.get((int)v.getTag()).get(strKey);

        if(adminMainChatContent.strFav_UnFavourite.equals("0"))
        {
            // The map changes before the server call returns, so the icon updates at once on the
            // next redraw.
            arrayList.get((int)v.getTag()).put(strKey, "1");
        }
        else
        {
            arrayList.get((int)v.getTag()).put(strKey, "0");
        }
        notifyDataSetChanged();

        // Shows the screen's progress indicator before starting its request.
        adminMainChatContent.progressCircle.setVisibility(View.VISIBLE);
        adminMainChatContent.services_Webservices(strFKey);

        final Animation myAnim = AnimationUtils.loadAnimation(activity, R.anim.bounce);
        // Use bounce interpolator with amplitude 0.2 and frequency 20
        MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
        myAnim.setInterpolator(interpolator);
        v.startAnimation(myAnim);
    }

    /**
     * Holds views for both layouts in one class; a given instance only has the fields of the
     * layout it was built for.
     */
    private class ViewHolder_Chat{

        TextView tvReciverMsg,tvChatRec_Date,tvReciver_Req_dateTime,tvReciverPh,tvReciverName,tvReciverServices,
                tvMessage, tv_SenderDate,tvSenderName,tvSenderPhone, tvSender_Service_Phone,tvChatRec_Appointment;
        ImageView imgReciver,imgChatRecvrShow,imgChatCont_Recvr_Fav,imgChatCont_RecvrFlag,imgLoginUser,imgChatSender_Show,imgChatContent_Fav,imgChatContentFlag;
        Button btnAppointment_Status;
        LinearLayout layoutReciver;
    }

    /**
     * Maps the schedule status string to a button colour and label; any value other than "1" to
     * "4", including null-free text like "5", falls to the cancelled case.
     */
    private void change_Status_of_Btn(Button btnAppointment_Status, String strSchdStatus) {

        switch (strSchdStatus){

            case "3": //Update Request

                btnAppointment_Status.setBackgroundColor(ContextCompat.getColor(activity,R.color.orange));
                btnAppointment_Status.setText("UPDATE REQUEST");

                break;
            case "1": //Confrim request

                btnAppointment_Status.setBackgroundColor(ContextCompat.getColor(activity,R.color.lightblue));
                btnAppointment_Status.setText("CONFIRM REQUEST");

                break;
            case "2": //Appointment Confirmed

                btnAppointment_Status.setBackgroundColor(ContextCompat.getColor(activity,R.color.cadetblue));
                btnAppointment_Status.setText("APPOINTMENT CONFIRMED");

                break;
            case "4": //Update Request CONFIRMED

                btnAppointment_Status.setBackgroundColor(ContextCompat.getColor(activity,R.color.lightblue));
                btnAppointment_Status.setText("CONFIRM UPDATE REQUEST");

                break;

            default: //Appointment for cancel

                btnAppointment_Status.setBackgroundColor(ContextCompat.getColor(activity,R.color.tomato));
                // Reads the date from holderChat, which getView has just filled for this row, so
                // the label shows it in capitals, for example "APPOINTMENT CANCELLED FOR 12 MAY
                // 10:00".
                btnAppointment_Status.setText("APPOINTMENT CANCELLED FOR "+holderChat.tvReciver_Req_dateTime.getText().toString().toUpperCase());

                break;
        }
    }
    private void make_Call(String strPh) {

        try
        {
            // Both a missing value and the literal text "null" count as no number.
            if(strPh == null || strPh.equals("null")){
                Toast.makeText(activity, "No Phone is available", Toast.LENGTH_LONG).show();
            }
            else
            {
                if (ContextCompat.checkSelfPermission(activity,Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
                {
                    // Without CALL_PHONE the call is not placed; the permission is requested with
                    // code 212 and the user has to tap the number again once it is granted.
                    ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.CALL_PHONE},212);
                }
                else
                {
                    // ACTION_CALL dials directly rather than opening the dialer, which is why the
                    // permission check above is needed.
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:"+strPh));
                    activity.startActivity(intent);
                }

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
}

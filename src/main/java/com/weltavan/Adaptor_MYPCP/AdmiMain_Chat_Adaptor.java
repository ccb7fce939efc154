/*
 * A list adapter that shows admin chat threads, one row per map in arr_Notify, with the
 * sender-to-receiver line as styled HTML, the date and time, a guest badge and a device icon
 * coloured by read state. getView reuses a cached ViewHolder for recycled rows and redraws every
 * view on each call, so a row never keeps state from an earlier position. Tapping the device icon
 * flips that row's "user2read" value in the shared list, redraws the list, stores the message id
 * and the old read value on the Admin_MainChat screen, and then calls its
 * services_Webservices("read").
 */
package com.weltavan.Adaptor_MYPCP;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltavan.AdminMyPCP.Admin_Chat.Admin_MainChat;
import com.weltavan.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AdmiMain_Chat_Adaptor extends BaseAdapter {
    /**
     * Held by reference and mutated by the icon click handler, so the screen that supplied the
     * list sees the toggled "user2read" values.
     */
    ArrayList<HashMap<String, String>> arr_Notify;
    Activity context;
    /**
     * Receives strMessageID and strRead_Unread on each icon tap, and shows its progressBar before
     * the "read" service call.
     */
    private Admin_MainChat admin_mainChat;
    LayoutInflater inflater;
    public AdmiMain_Chat_Adaptor(FragmentActivity activity,
                                 ArrayList<HashMap<String, String>> arr_Notify, Admin_MainChat admin_MainChat) {
        this.context = activity;
        this.arr_Notify = arr_Notify;
        this.admin_mainChat=admin_MainChat;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return arr_Notify.size();
    }
    @Override
    public Object getItem(int arg0) {
        // Both getItem and getItemId return the position itself, so row identity is simply the
        // index into arr_Notify.
        return arg0;
    }
    @Override
    public long getItemId(int arg0) {
        return arg0;
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView==null) {
            convertView = inflater.inflate(R.layout.admin_chat_layout, null);
            // The holder is stored as the view's tag so a recycled convertView skips the
            // findViewById lookups.
            viewHolder=new ViewHolder();
            viewHolder.cardView=(CardView)convertView.findViewById(R.id.cv_AdminChat);
            viewHolder.tvTime=(TextView)convertView.findViewById(R.id.tvAdminChat_Time);
            viewHolder.tvDate=(TextView)convertView.findViewById(R.id.tvAdminChat_Date);
            viewHolder.tvName=(TextView)convertView.findViewById(R.id.tvAdminChat_Name);
            viewHolder.imgDevice =(ImageView)convertView.findViewById(R.id.imgAdminChat_Device);
            viewHolder.img_Guest=(ImageView)convertView.findViewById(R.id.imgAdminChat_Guest);
            convertView.setTag(viewHolder);
        }else
            viewHolder=(ViewHolder)convertView.getTag();
        // Set text to each TextView of ListView item
        HashMap<String, String> stu_Notify=arr_Notify.get(position);

        viewHolder.tvName.setText(stu_Notify.get("user1Name"));

        viewHolder.tvDate.setText(stu_Notify.get("chatdate"));
        viewHolder.tvTime.setText(stu_Notify.get("chattime"));
        // Admin_MainChat.selectedPosition is static and shared; both branches set a colour because
        // a recycled card may still carry the grey of another row.
        if (Admin_MainChat.selectedPosition==position)
            viewHolder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.lightgrey));
        else
            viewHolder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white));
       //---If Its a guest visible this Icon---
        if(stu_Notify.get("IsGuest").equals("1"))
            viewHolder.img_Guest.setVisibility(View.VISIBLE);
        else
            viewHolder.img_Guest.setVisibility(View.GONE);

        // Red icons mark rows whose "user2read" is anything but "yes"; "desktop" picks the desk
        // icon and any other device_type the mobile one. Each row map must hold these keys, since
        // equals is called on the value.
        if (!stu_Notify.get("user2read").equals("yes")) {
            if (stu_Notify.get("device_type").equals("desktop"))
                viewHolder.imgDevice.setImageResource(R.drawable.desk_red);
            else
                viewHolder.imgDevice.setImageResource(R.drawable.mob_red);
        } else {
            if (stu_Notify.get("device_type").equals("desktop"))
                viewHolder.imgDevice.setImageResource(R.drawable.desk_black);
            else
                viewHolder.imgDevice.setImageResource(R.drawable.mob_black);
        }

        String strLastMessage_User1Name="",strLastMessage_User2Name="";
        // Whichever side is not the dealership gets the contract number, e.g. user1Name "A",
        // ContractNo "42" with reference "DealerShipID" gives "A (42)" and a plain User2Name.
        if(stu_Notify.get("user2reference").equals("DealerShipID")){
            strLastMessage_User1Name= stu_Notify.get("user1Name")+ " ("+stu_Notify.get("ContractNo")+ ")";
            strLastMessage_User2Name= stu_Notify.get("User2Name");
        }else{
            strLastMessage_User1Name= stu_Notify.get("user1Name");
            strLastMessage_User2Name= stu_Notify.get("User2Name")+ " ("+stu_Notify.get("ContractNo")+ ")";
        }

        String strLast_Message="<font color='#31708f'>"+ strLastMessage_User1Name+ "</font> sent a message to <font color='#31708f'>"+
                strLastMessage_User2Name+ "</font>";

        // This styled line replaces the plain name set above in the same TextView.
        viewHolder.tvName.setText(Html.fromHtml(strLast_Message), TextView.BufferType.SPANNABLE);

        // The position tag lets the click handler find the row's current data even after the view
        // is recycled for another position.
        viewHolder.imgDevice.setTag(position);

        viewHolder.imgDevice.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // ---- Read/Unread Of Admin chat -----
                admin_mainChat.strMessageID=arr_Notify.get((Integer)v.getTag()).get("message_id");
                // strRead_Unread keeps the value from before the toggle below, so the service call
                // sees the old state, e.g. "yes" while the list now shows "no".
                admin_mainChat.strRead_Unread=arr_Notify.get((Integer) v.getTag()).get("user2read");
                if(admin_mainChat.strRead_Unread.equals("yes"))
                    arr_Notify.get((Integer) v.getTag()).put("user2read", "no");
                else
                    arr_Notify.get((Integer) v.getTag()).put("user2read", "yes");
                // Redraws the list so the device icon switches between red and black before the
                // service call returns.
                AdmiMain_Chat_Adaptor.this.notifyDataSetChanged();
                admin_mainChat.progressBar.setVisibility(View.VISIBLE);
                admin_mainChat.services_Webservices("read");
            }
        });

        return convertView;
    }

    private class ViewHolder{
        TextView tvTime,tvDate,tvName;
        CardView cardView;
        ImageView imgDevice,img_Guest;
    }
}

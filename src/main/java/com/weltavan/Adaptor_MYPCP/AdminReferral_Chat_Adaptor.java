/*
 * Fills a list with chat rows, one per string map in the supplied list. Each row shows a title, a
 * date and a message, plus a bell when the row is unread and a right-hand icon chosen from the
 * shared message type on AdminReferral_Chat. Rows are recycled through a view holder kept in each
 * view's tag, so views are looked up by id only when a row is first inflated.
 */
package com.weltavan.Adaptor_MYPCP;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltavan.R;
import com.weltavan.Referral_Sales_Chat.AdminReferral.AdminReferral_Chat;

import java.util.ArrayList;
import java.util.HashMap;

public class AdminReferral_Chat_Adaptor extends BaseAdapter {
    Context context;
    ArrayList<HashMap<String,String>> arr_Notify;

    LayoutInflater inflater;
    /**
     * Keeps the caller's list by reference, not a copy, so later changes to that list change the
     * count and rows.
     */
    public AdminReferral_Chat_Adaptor(FragmentActivity activity, ArrayList<HashMap<String, String>> arr_Notify) {

        this.context=activity;
        this.arr_Notify = arr_Notify;
        this.inflater= (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public int getCount() {
        return arr_Notify.size();
    }

    /**
     * Returns the index itself rather than the row's map.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;

        // Inflates the row and looks up its child views only when no recycled row is offered;
        // otherwise the holder saved in the tag supplies the same widgets.
        if (view==null){
            view= inflater.inflate(R.layout.admin_referal_layout,null);
            holder=new ViewHolder();
            holder.layout=(LinearLayout)view.findViewById(R.id.scheduledAppointments);
            holder.tvtitle=(TextView)view.findViewById(R.id.tvCHatListTitle);
            holder.tvDate=(TextView)view.findViewById(R.id.tvChatlistDate);
            holder.tvMsg=(TextView)view.findViewById(R.id.tvChatMSg);
            holder.imgUnread=(ImageView)view.findViewById(R.id.imgadmin_ref_Bell);
            holder.imgAdminAddChat=(ImageView)view.findViewById(R.id.imgAdminAddChat);
            view.setTag(holder);

        }else holder=(ViewHolder)view.getTag();

        HashMap<String,String> Map_Item= (HashMap<String, String>) arr_Notify.get(position);
        holder.tvtitle.setText(Map_Item.get("title"));
        holder.tvDate.setText(Map_Item.get("msg_date"));
        holder.tvMsg.setText(Map_Item.get("message"));

        // Any value other than "yes" counts as unread, so "no" shows the bell. A map without
        // "user2read" throws NullPointerException here.
        Boolean Is_read = Map_Item.get("user2read").equals("yes");

        if (Is_read == false){
            holder.imgUnread.setVisibility(View.VISIBLE);
        }else  holder.imgUnread.setVisibility(View.GONE);

     // Every row gets the same icon because the choice reads one static field. "no" or "Select
     // Search Type:" give the forward arrow, "ChatTitle" gives the chat icon, and anything else
     // gives the plus sign. Rows already drawn change only when getView runs again.
     switch (AdminReferral_Chat.strMsg_Type){
         case "no":
             holder.imgAdminAddChat.setImageResource(R.drawable.forward_blue);
             break;
         case "ChatTitle":
             holder.imgAdminAddChat.setImageResource(R.drawable.chat_icon);
             break;
         case "Select Search Type:":
             holder.imgAdminAddChat.setImageResource(R.drawable.forward_blue);
             break;
             default:
                 holder.imgAdminAddChat.setImageResource(R.drawable.plus_add);
                 break;

     }

        return view;
    }

    private class ViewHolder{
        TextView tvtitle,tvDate,tvMsg;
        ImageView imgUnread,imgAdminAddChat;
        LinearLayout layout;
    }
}

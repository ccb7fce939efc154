/*
 * Shows the list of chat conversations, one row per string map with a title, a message date and
 * the last message, and highlights rows that have unread messages. Rows are reused through a
 * ViewHolder kept in the view tag.
 */
package com.weltavan.Adaptor_MYPCP;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltavan.R;

import java.util.ArrayList;
import java.util.HashMap;

public class Chatslist_Adaptor extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    /**
     * Each map is read for the keys title, msg_date, message and totalUnread.
     */
    ArrayList<HashMap<String,String>> arr_Notify;

    public Chatslist_Adaptor(FragmentActivity context, ArrayList<HashMap<String,String>> arr_Notify) {
        this.context = context;
        this.arr_Notify = arr_Notify;
        inflater = (LayoutInflater) this.context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return arr_Notify.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the map.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.chatslist_layout, null);
            holder = new ViewHolder();

            holder.layout=view.findViewById(R.id.scheduledAppointments);
            holder.tvtitle = (TextView) view.findViewById(R.id.tvCHatListTitle);
            holder.tvDate = (TextView) view.findViewById(R.id.tvChatlistDate);
            holder.tvMsg = (TextView) view.findViewById(R.id.tvChatMSg);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        HashMap<String,String> map=new HashMap<>();
        // map refers to the list's own entry, not a copy.
        map=arr_Notify.get(position);
        holder.tvtitle.setText(map.get("title"));
        holder.tvDate.setText(map.get(
                "msg_date"));
        holder.tvMsg.setText(map.get("message"));

        // Any totalUnread other than "0", for example "3", tints the row light blue; both branches
        // set a color because a recycled row would otherwise keep the previous row's highlight,
        // and a map without totalUnread throws NullPointerException.
        if(!map.get("totalUnread").equals("0")){
            holder.layout.setBackgroundColor(ContextCompat.getColor(context,R.color.lightBluePlain));
        }
        else{
            holder.layout.setBackgroundColor(ContextCompat.getColor(context,R.color.white));
        }

        return view;
    }
    private class ViewHolder {
        TextView tvtitle,tvDate,tvMsg;
        LinearLayout layout;
    }
}

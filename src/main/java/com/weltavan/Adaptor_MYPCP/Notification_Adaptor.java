/*
 * Renders notification entries, each a map with keys such as Title, EndDate, Body, ImageSrc and
 * allreadSpecial, as rows with title, end date, trimmed body and image, colored by their read
 * state. Tapping a row's View Special button saves the entry's QID, Title and position to the
 * "my_prefs" preferences, then asks the hosting Drawer_MyPCP activity to show a Quick_Special
 * fragment, which can read those values.
 */
package com.weltavan.Adaptor_MYPCP;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.Notification_Specials.Quick_Special;
import com.weltavan.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class Notification_Adaptor extends BaseAdapter {

    Context context;
    /**
     * Each map is one notification; the adapter reads these entries and never changes them.
     */
    ArrayList<HashMap<String, String>> arr_Notify = null;
    LayoutInflater inflater;
    SharedPreferences sharedPreferences;

    public Notification_Adaptor(FragmentActivity context , ArrayList<HashMap<String, String>> arr_Notify) {
        super();

        this.context = context;
        this.arr_Notify = arr_Notify;
        sharedPreferences = this.context.getSharedPreferences("my_prefs", Context.MODE_PRIVATE);

        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return arr_Notify.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position instead of the map, so callers must read arr_Notify directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;

        // Row views are inflated once and then reused, with their child views cached in a
        // ViewHolder stored in the view's tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.notification_layout, null);
            viewHolder = new ViewHolder();

            viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.layout_Notification);
            viewHolder.tvtitle = (TextView) convertView.findViewById(R.id.tvNotifyTitle);
            viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tvNotifyDate);
            viewHolder.tvNotifyBody = (TextView) convertView.findViewById(R.id.tvNotifyBody);
            viewHolder.imgNotify = (ImageView) convertView.findViewById(R.id.imgNotify);
            viewHolder.btnViewSpecial = (Button) convertView.findViewById(R.id.btnViewSpecial);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        HashMap<String, String> hashMap = arr_Notify.get(position);
        viewHolder.tvtitle.setText(hashMap.get("Title"));
        viewHolder.tvDate.setText(hashMap.get("EndDate"));
        viewHolder.tvNotifyBody.setText(hashMap.get("Body").trim());

        // Image
        Picasso.with(context).load(hashMap.get("ImageSrc")).placeholder(R.drawable.car_avatar).into(viewHolder.imgNotify);
        // Any allreadSpecial value other than "0" gives a light blue background; "0" gives white.
        // Both branches set a color, so a recycled row never keeps the previous row's color.
        if(!hashMap.get("allreadSpecial").equals("0")){
            viewHolder.layout.setBackgroundColor(ContextCompat.getColor(context, R.color.lightBluePlain));
        }else {
            viewHolder.layout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }
        // The position is stored on the button because the listener is reattached whenever the row
        // is reused for another position.
        viewHolder.btnViewSpecial.setTag(position);
        viewHolder.btnViewSpecial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Casting the context to Drawer_MyPCP below requires the adapter to be created
                // with that activity, even though the constructor accepts any FragmentActivity.
                HashMap<String, String> qID = arr_Notify.get((Integer) view.getTag());
               SharedPreferences.Editor prefEditor =  sharedPreferences.edit();
                prefEditor.putString("QID", qID.get("QID"));
                prefEditor.putString("Title", qID.get("Title"));
                prefEditor.putInt("chatPos", (Integer) view.getTag());
                // chatPosBoolean is set to true alongside chatPos to record that a position has
                // been saved.
                prefEditor.putBoolean("chatPosBoolean", true);
                // commit writes the values synchronously, so they are stored before the
                // Quick_Special fragment is requested.
                prefEditor.commit();
                ((Drawer_MyPCP) context).getFragment(new Quick_Special(), -1);
            }
        });
        return convertView;
    }
    /**
     * Caches the row's child views so getView avoids repeated findViewById calls.
     */
    private class ViewHolder {
        ImageView imgNotify;
        TextView tvtitle, tvDate, tvNotifyBody;
        Button btnViewSpecial;
        RelativeLayout layout;
    }
}

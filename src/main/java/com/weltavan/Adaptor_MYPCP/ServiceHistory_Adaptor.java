/*
 * Shows one row per service-history entry, each a map of strings giving a title, a received date
 * and an image URL loaded through Picasso. Rows are inflated once and their views cached in a
 * ViewHolder tag for reuse; the list is held by reference, so its size and contents are read on
 * each call.
 */
package com.weltavan.Adaptor_MYPCP;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltavan.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This is adaptor for Services history data
 */

public class ServiceHistory_Adaptor extends BaseAdapter{

    Context context;
    ArrayList<HashMap<String, String>> arr_Notify;
    LayoutInflater inflater;

    public ServiceHistory_Adaptor(FragmentActivity activity, ArrayList<HashMap<String, String>> notification_list) {
         this.context=activity;
         this.arr_Notify=notification_list;
        this.inflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return arr_Notify.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the map.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder view;
        if(convertView==null){

            convertView = this.inflater.inflate(R.layout.service_history_layout, null);
            view =new ViewHolder();

            view.tvtitle = (TextView) convertView.findViewById(R.id.tvSerHistTitile);
            view.tvDate = (TextView) convertView.findViewById(R.id.tvSerHist_Date);

            view.imgServiceHistory = (ImageView) convertView.findViewById(R.id.imgSerHist);
            convertView.setTag(view);
        }
        else
        {
            view =(ViewHolder) convertView.getTag();
        }
        // Keys must match exactly as spelled, including "RecievedDate"; a missing key makes
        // map.get return null for that field.
        HashMap<String, String> map = arr_Notify.get(position);

        view.tvtitle.setText(map.get("CouponTitle"));

        view.tvDate.setText((map.get("RecievedDate")));

        // The placeholder shows until the image arrives; because row views are reused, loading
        // into the same ImageView replaces Picasso's earlier request for it.
        Picasso.with(context)
                .load(map.get("ServiceImg"))
                .placeholder(R.drawable.ico_cattle)
                .into(view.imgServiceHistory);


        return convertView;
    }
    private class ViewHolder{
        TextView tvtitle,tvDate;
        ImageView imgServiceHistory;
    }
}

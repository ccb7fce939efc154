/*
 * Fills a dialog list with gifted coupons, one row per string map showing a title and a count, and
 * reuses inflated rows through a ViewHolder kept in the view tag.
 */
package com.weltavan.Adaptor_MYPCP;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weltavan.R;

import java.util.ArrayList;
import java.util.HashMap;

public class GiftedService_DialogueAdaptor extends BaseAdapter {
    FragmentActivity   context;
    LayoutInflater inflater;
    /**
     * Each map supplies Gifted_CouponTitle and Gifted_CouponCount, both shown as text exactly as
     * given, so a count arrives as a string such as "2".
     */
    ArrayList<HashMap<String,String>>  listGiftedServices;
    SharedPreferences sharedPreferences;

    public GiftedService_DialogueAdaptor(FragmentActivity context, ArrayList<HashMap<String,String>> listGiftedServices) {
        this.context=context;
        this.listGiftedServices=listGiftedServices;
        inflater = (LayoutInflater) this.context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return listGiftedServices.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the map, matching getItemId.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        // Only a null view is inflated; a recycled one already holds its ViewHolder in the tag, so
        // the findViewById lookups run once per row view.
        if (view == null) {
            view = inflater.inflate(R.layout.gifted_dialgue_layout, null);
            holder = new ViewHolder();

            holder.tvGiftCount = (TextView) view.findViewById(R.id.tvGiftedDialogeCount);
            holder.tvGiftTitle = (TextView) view.findViewById(R.id.tviGiftedDialogeTitle);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        HashMap<String,String> map=new HashMap<>();
        map=listGiftedServices.get(position);
        // A missing key gives null, which setText shows as empty text.
        holder.tvGiftCount.setText(map.get("Gifted_CouponCount"));
        holder.tvGiftTitle.setText(map.get("Gifted_CouponTitle"));


        return view;
    }
    private class ViewHolder {
        TextView  tvGiftTitle,tvGiftCount;
    }
}

/*
 * Shows one image per row, loaded with Picasso from the "url" value of each string map in the
 * list, with the sign drawable as the placeholder while loading. getView recycles rows through a
 * single-field ViewHolder kept in the view tag. Rows have no click handling.
 */
package com.weltavan.Adaptor_MYPCP;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.weltavan.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class Guest_Detail_Adaptor extends BaseAdapter {

    Context context;
    ArrayList<HashMap<String, String>> listShopingCard;
    LayoutInflater inflater;


    public Guest_Detail_Adaptor(FragmentActivity context,
                                ArrayList<HashMap<String, String>> listShopingCard) {
        this.context = context;
        this.listShopingCard = listShopingCard;
        this.inflater = (LayoutInflater) this.context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }


    private class ViewHolder {
        ImageView imgfeature;


    }

    @Override
    public int getCount() {
        return listShopingCard.size();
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
        // A new row is inflated only when there is nothing to recycle. Otherwise the cached holder
        // is reused, and its image is replaced by the load below.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.guest_detail_layout,
                    null);
            holder = new ViewHolder();

            holder.imgfeature = (ImageView) convertView
                    .findViewById(R.id.imgGuest_Sign);


            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        HashMap<String, String> map = listShopingCard.get(pos);
        // The url comes from the row's "url" key; the placeholder stays until Picasso delivers the
        // image.
        Picasso.with(context).load(map.get("url")).placeholder(R.drawable.sign).into(holder.imgfeature);


        return convertView;

    }


}

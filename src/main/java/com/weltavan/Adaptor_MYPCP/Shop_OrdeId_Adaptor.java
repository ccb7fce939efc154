/*
 * Shows each order ID string as a button labelled "Invoice # " plus the ID, where the string's
 * first character is a marker that picks the button background rather than being shown. Buttons
 * are cached in a ViewHolder tag so each row is inflated once.
 */
package com.weltavan.Adaptor_MYPCP;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.weltavan.R;

import java.util.ArrayList;

/**
 * This Adaptor for orderId purchase from store
 */

public class Shop_OrdeId_Adaptor extends BaseAdapter {

    Context context;
    ArrayList<String> listOrder_Id;
    LayoutInflater inflater;

    public Shop_OrdeId_Adaptor(FragmentActivity activity, ArrayList<String> listOrder_id) {

        this.context = activity;
        this.listOrder_Id = listOrder_id;

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return listOrder_Id.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the ID string.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder view;
        if (convertView == null) {

            convertView = this.inflater.inflate(R.layout.shop_order_id_layout, null);
            view = new ViewHolder();

            view.btnOrderId = (Button) convertView.findViewById(R.id.btnShopOrder_Id);
            convertView.setTag(view);
        } else
            view = (ViewHolder) convertView.getTag();


        // Each entry needs at least one character or substring throws; a leading "-" selects the
        // pressed-style background, any other first character the other drawable.
        if (listOrder_Id.get(position).substring(0, 1).equals("-")){
            view.btnOrderId.setBackground(ContextCompat.getDrawable(context, R.drawable.btnprsd));
        }else {
            view.btnOrderId.setBackground(ContextCompat.getDrawable(context, R.drawable.delete_glovie));
        }

        // substring(1) drops the marker, so "-5021" is labelled "Invoice # 5021".
        view.btnOrderId.setText("Invoice # " + listOrder_Id.get(position).substring(1));


        return convertView;
    }

    //ViewHolder class

    private class ViewHolder {
        Button btnOrderId;
    }
}

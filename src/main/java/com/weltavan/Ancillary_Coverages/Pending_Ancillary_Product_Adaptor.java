/*
 * Shows pending ancillary product orders as card rows in a list, one row per string map in
 * listXpReward. getView inflates or reuses a row, fills its text, price, image and highlight from
 * the map at that position. Tapping a row's button records that index in the static
 * Pending_Ancillary_Product.selectedPosition, which every row reads when drawn. The tap also saves
 * the order id and email to the "my_prefs" preferences and then asks the hosting Drawer_MyPCP
 * activity to open Pending_Ancillary_Product_Detail.
 */
package com.weltavan.Ancillary_Coverages;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.R;
import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class Pending_Ancillary_Product_Adaptor extends BaseAdapter {
    Activity context;
    /**
     * Each map is one order, keyed by Pending_Ancillary_Product constants; the adapter reads these
     * maps but never changes them.
     */
    ArrayList<HashMap<String, String>> listXpReward;
    LayoutInflater inflater;
    SharedPreferences sharedPreferences;

    public Pending_Ancillary_Product_Adaptor(Activity context,
                                             ArrayList<HashMap<String, String>> listXpReward) {
        this.context = context;
        this.listXpReward = listXpReward;
        // Same preferences file that the button click writes the selected order id and email into.
        sharedPreferences = this.context.getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return listXpReward.size();
    }
    @Override
    public Object getItem(int position) {
        // Returns the index itself rather than the map, so callers needing data must look it up in
        // listXpReward.
        return position;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated and its child views are looked up once, with the holder stored as
        // the tag; a recycled row just takes back its holder.
        if (view == null) {
            view = inflater.inflate(R.layout.pending_ancillary_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.cardView = view.findViewById(R.id.cv_pending_ancillary);
            viewHolder.tvTitle = view.findViewById(R.id.tv_pending_ancillary_Title);
            viewHolder.tvEmail = view.findViewById(R.id.tvpending_ancillary_Email);
            viewHolder.tvVin = view.findViewById(R.id.tv_pending_ancillary_Vin);
            viewHolder.tvOrderDate = view.findViewById(R.id.tv_pending_ancillary_OrderDtae);
            viewHolder.tvPlan = view.findViewById(R.id.tv_pending_ancillary_Plan);
            viewHolder.tvPrice = view.findViewById(R.id.tv_pending_ancillary_Price);
            viewHolder.imgPending = view.findViewById(R.id.img_pending_ancillary);
            viewHolder.btn_Pending = (Button) view.findViewById(R.id.btn_pending_ancillary_Pending);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        HashMap<String, String> list = listXpReward.get(position);
        viewHolder.tvTitle.setText(list.get(Pending_Ancillary_Product.PENDING_ANCILLARY_TITLE));
        viewHolder.tvVin.setText(list.get(Pending_Ancillary_Product.PENDING_ANCILLARY_VIN));
        viewHolder.tvOrderDate.setText(list.get(Pending_Ancillary_Product.PENDING_ANCILLARY_DATE));
        viewHolder.tvEmail.setText(list.get(Pending_Ancillary_Product.PENDING_ANCILLARY_EMAIL));
        // For example, plan "Gold", month "36" and miles "36000" give "Gold 36 Months / 36000
        // Miles"; a missing key appears as the text "null".
        viewHolder.tvPlan.setText(list.get(Pending_Ancillary_Product.PENDING_ANCILLARY_PLAN) + " " +
                list.get(Pending_Ancillary_Product.PENDING_ANCILLARY_MONTH) + " Months / " +
                list.get(Pending_Ancillary_Product.PENDING_ANCILLARY_MILES) + " Miles");
        // The price string is parsed and formatted in the device locale's currency, e.g. "1299.5"
        // becomes "$1,299.50" in a US locale. On null or non-numeric input the error is only
        // logged and the price text is left as it was.
        try {
            NumberFormat nf = NumberFormat.getCurrencyInstance();
            double d = Double.parseDouble(list.get(
                    Pending_Ancillary_Product.PENDING_ANCILLARY_PRICE));
            viewHolder.tvPrice.setText(nf.format(d));
        }catch (Exception e){
            Log.d("json", "getView: " + e.getMessage());
        }
        // Picasso loads the image asynchronously and shows ico_user until it arrives.
        Picasso.with(context)
                .load(list.get(Pending_Ancillary_Product.PENDING_ANCILLARY_IMG))
                .placeholder(R.drawable.ico_user).into(viewHolder.imgPending);
        // Both branches set a colour because a recycled row would otherwise keep the previous
        // row's highlight.
        if (Pending_Ancillary_Product.selectedPosition == position) {
            viewHolder.cardView.setCardBackgroundColor(
                    ContextCompat.getColor(context, R.color.lightgrey));
        }else{
            viewHolder.cardView.setCardBackgroundColor(
                    ContextCompat.getColor(context, R.color.white));
        }
        viewHolder.btn_Pending.setTag(position);
        viewHolder.btn_Pending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the shared index and redrawing every row leaves only the tapped row
                // grey.
                Pending_Ancillary_Product.selectedPosition = (int) v.getTag();
                notifyDataSetChanged();
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(Pending_Ancillary_Product.PENDING_ANCILLARY_ORDER_ID,
                        listXpReward.get((int) v.getTag()).get
                                (Pending_Ancillary_Product.PENDING_ANCILLARY_ORDER_ID));
                editor.putString("PrimaryEmail",
                        listXpReward.get((int) v.getTag()).get
                                (Pending_Ancillary_Product.PENDING_ANCILLARY_EMAIL));
                // commit writes synchronously before the detail screen is requested. The cast
                // throws a ClassCastException unless the activity is a Drawer_MyPCP.
                editor.commit();
                ((Drawer_MyPCP)context).getFragment(new Pending_Ancillary_Product_Detail(), -1);
            }
        });
        return view;
    }

    private class ViewHolder {
        TextView tvTitle, tvEmail, tvVin, tvOrderDate, tvPlan, tvPrice;
        ImageView imgPending;
        Button btn_Pending;
        CardView cardView;
    }
}

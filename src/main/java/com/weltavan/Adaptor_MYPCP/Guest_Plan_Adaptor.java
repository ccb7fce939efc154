/*
 * Renders a mixed list of Item_MYPCP entries as either section headers or plan rows, using one
 * layout that holds both a section block and an item block. For each position, islvSection decides
 * which block is visible, and the entry is cast to Section_Lv or ChildItem_Lv to fill it. Rows are
 * recycled through a ViewHolder kept in the view tag.
 */
package com.weltavan.Adaptor_MYPCP;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltavan.Item_Interface.ChildItem_Lv;
import com.weltavan.Item_Interface.Item_MYPCP;
import com.weltavan.Item_Interface.Section_Lv;
import com.weltavan.R;

import java.util.ArrayList;

public class Guest_Plan_Adaptor extends BaseAdapter {

    Context context;
    ArrayList<Item_MYPCP> listShopingCard;
    LayoutInflater inflater;

    public Guest_Plan_Adaptor(FragmentActivity context,
                              ArrayList<Item_MYPCP> listShopingCard) {
        this.context = context;
        this.listShopingCard = listShopingCard;
        this.inflater = (LayoutInflater) this.context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }


    /**
     * Both blocks live in one inflated view, so a recycled view can switch between header and plan
     * row.
     */
    private class ViewHolder {
        TextView tvSection, tvPlanMonth, tvPlanPrice;
        LinearLayout layoutSection, layoutItem;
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
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.guest_plan_layout,
                    null);
            holder = new ViewHolder();

            holder.tvSection = (TextView) convertView
                    .findViewById(R.id.tvGuestPlan_Section);

            holder.tvPlanMonth = (TextView) convertView
                    .findViewById(R.id.tvGuestPlan);

            holder.tvPlanPrice = (TextView) convertView
                    .findViewById(R.id.tvGuestPlan_Price);

            holder.layoutSection = (LinearLayout) convertView
                    .findViewById(R.id.layout_Guest_Section);

            holder.layoutItem = (LinearLayout) convertView
                    .findViewById(R.id.layout_Guest_PlanType);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // Visibility is set on both blocks every time, so a view recycled from the other kind
        // never shows a stale block. A header shows the entry's getMiles text.
        if (listShopingCard.get(pos).islvSection()) {

            holder.layoutSection.setVisibility(View.VISIBLE);
            holder.layoutItem.setVisibility(View.GONE);
            holder.tvSection.setText(((Section_Lv) listShopingCard
                    .get(pos)).getMiles());
        } else {

            // Any entry that is not a section must be a ChildItem_Lv, or the casts below throw
            // ClassCastException.
            holder.layoutSection.setVisibility(View.GONE);
            holder.layoutItem.setVisibility(View.VISIBLE);

            // Month 12 and miles 15000 give "12 months / 15000 miles".
            holder.tvPlanMonth.setText(((ChildItem_Lv) listShopingCard
                    .get(pos)).getMonth() + " months / " + ((ChildItem_Lv) listShopingCard
                    .get(pos)).getMiles() + " miles");

            // The price is prefixed with a dollar sign as it stands, so a price of 499 shows
            // "$499".
            holder.tvPlanPrice.setText("$" + ((ChildItem_Lv) listShopingCard
                    .get(pos)).getPrice());

        }


        return convertView;

    }






}

/*
 * Supplies rows for a list widget through the BaseAdapter contract. The constructor keeps the
 * caller's context and list and gets a layout inflater from the context, getCount fixes how many
 * rows exist, and getView builds or reuses each row view. Each row is inflated from
 * guest_upgrade_layout once and then recycled, with its child views cached in a ViewHolder stored
 * as the view's tag.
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

import java.util.ArrayList;
import java.util.HashMap;

public class Guest_Upgrade_Adaptor extends BaseAdapter
{
    Context context;
    LayoutInflater inflater;
    ArrayList<HashMap<String, String>> listShopingCard;

    public Guest_Upgrade_Adaptor(FragmentActivity contex, ArrayList<HashMap<String, String>> listShopingCard) {
        this.context = contex;
        this.listShopingCard=listShopingCard;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns the position itself, boxed as an Integer, not an entry from the list, so callers get
     * back the index they asked for.
     */
    public Object getItem(int paramInt)
    {
        return Integer.valueOf(paramInt);
    }

    public long getItemId(int paramInt)
    {
        return paramInt;
    }


    public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
    {
        ViewHolder localViewHolder;
        // A null view means there is nothing to recycle, so the layout is inflated, its children
        // are looked up once and the holder is stored in the tag. Otherwise the tag from that
        // first pass is reused, which skips the findViewById lookups.
        if (paramView == null)
        {
            paramView = this.inflater.inflate(R.layout.guest_upgrade_layout, null);
            localViewHolder = new ViewHolder();
            localViewHolder.tvDesc = ((TextView)paramView.findViewById(R.id.tvShoping_Dec));
            localViewHolder.tvPAymentType = ((TextView)paramView.findViewById(R.id.tv_Payment_type));
            localViewHolder.tvMonthly = ((TextView)paramView.findViewById(R.id.tvPaymentMonthly));
            localViewHolder.tvDiscount = ((TextView)paramView.findViewById(R.id.tvPaymentDiscount));
            localViewHolder.imgfeature = ((ImageView)paramView.findViewById(R.id.imgShoping));

            paramView.setTag(localViewHolder);
        }
        else
        {
            localViewHolder=(ViewHolder) paramView.getTag();
        }

        return paramView;
    }

    /**
     * The count is a constant five, whatever the size of the list given to the constructor, so
     * getView is asked only for positions 0 through 4.
     */
    public int getCount()
    {
        return 5;
    }

    private class ViewHolder
    {
        ImageView imgfeature;
        TextView tvDesc;
        TextView tvDiscount;
        TextView tvMonthly;
        TextView tvPAymentType;
    }

}

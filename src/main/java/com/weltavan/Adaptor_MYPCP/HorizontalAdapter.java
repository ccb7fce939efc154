/*
 * Drives an outer RecyclerView whose rows are either section headers or nested horizontal lists.
 * Each Item_MYPCP entry reports through islvSection which kind it is. A header row shows the
 * header layout with text from getMiles. Any other row is cast to ChildItem_Lv, and its getAr
 * items go to a new SectionListDataAdapter that scrolls horizontally. Holders are reused across
 * both kinds, so every bind sets the visibility of both parts.
 */
package com.weltavan.Adaptor_MYPCP;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltavan.Guest_Role.Model_Classes.SingleItemModel;
import com.weltavan.Item_Interface.ChildItem_Lv;
import com.weltavan.Item_Interface.Item_MYPCP;
import com.weltavan.R;

import java.util.ArrayList;

public class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.ItemRowHolder> {
    ArrayList<Item_MYPCP> listShopingCard;
    private Activity mContext;

    public HorizontalAdapter(Activity context, ArrayList<Item_MYPCP> listShopingCard) {
        this.mContext = context;
        this.listShopingCard = listShopingCard;
    }


    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.horizontal_item, null);
        ItemRowHolder rcv = new ItemRowHolder(layoutView);
        return rcv;
    }

    @Override
    public void onBindViewHolder(ItemRowHolder holder, int position) {
        // Both branches set both visibilities and the title because a holder bound as one kind may
        // be recycled for the other. Without this reset a header row could keep a stale nested
        // list, or a list row could keep a stale title.
        if (listShopingCard.get(position).islvSection()) {
            holder.rl_osrizontal.setVisibility(View.VISIBLE);
            holder.recycler_view_list.setVisibility(View.GONE);
            holder.itemTitle.setText(listShopingCard.get(position).getMiles());
        } else {
            holder.itemTitle.setText("");
            holder.rl_osrizontal.setVisibility(View.GONE);
            holder.recycler_view_list.setVisibility(View.VISIBLE);
            // The cast expects every entry that is not a section to be a ChildItem_Lv; any other
            // Item_MYPCP would throw ClassCastException here.
            ArrayList<SingleItemModel> singleItemModels = ((ChildItem_Lv) listShopingCard.get(position)).getAr();
            // A new adapter and layout manager are attached on every bind, so a recycled row never
            // shows the previous row's items.
            SectionListDataAdapter itemListDataAdapter = new SectionListDataAdapter(mContext, singleItemModels);
            holder.recycler_view_list.setHasFixedSize(true);
            holder.recycler_view_list.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            holder.recycler_view_list.setAdapter(itemListDataAdapter);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return (null != listShopingCard ? listShopingCard.size() : 0);
    }

    public class ItemRowHolder extends RecyclerView.ViewHolder {
        protected TextView itemTitle;
        protected RecyclerView recycler_view_list;
        RelativeLayout rl_osrizontal;

        public ItemRowHolder(View itemView) {
            super(itemView);
            this.itemTitle = (TextView) itemView.findViewById(R.id.tvTitle_Horizontal);
            this.recycler_view_list = (RecyclerView) itemView.findViewById(R.id.recycler_view_list);
            this.rl_osrizontal = (RelativeLayout) itemView.findViewById(R.id.rl_osrizontal);

            // The variable is named height but holds the screen width in pixels, so the header
            // layout is stretched across the full display width.
            int height = mContext.getResources().getDisplayMetrics().widthPixels;
            rl_osrizontal.getLayoutParams().width = height;
        }

    }
}

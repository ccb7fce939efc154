/*
 * Renders each referral-history record, a map of string fields, as a list row with a title,
 * referral code, recipient, sent date, redemption date, image and status label. getView inflates
 * the row layout only when no recycled view is given, caches its widgets in a ViewHolder kept in
 * the view's tag, and then rebinds every field for the requested position. The order_status value
 * picks the status text and color and decides whether the status button shows. The redemption
 * block is hidden when ReedemDate holds the text "null". Button taps read the row position back
 * from the button tag and pass the order id or the description to a new Referral_History instance.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltavan.R;
import com.weltavan.Referral_Sales_Chat.Referral_History;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class Referral_History_Adaptor extends BaseAdapter {
    SharedPreferences sharedPreferences;
    LayoutInflater inflater;
    /**
     * Each map is one row, and getCount reports this list's size. The list is held by reference,
     * so a caller that changes it must call notifyDataSetChanged before the ListView sees the new
     * count.
     */
    ArrayList<HashMap<String,String>> listXpReward;
    FragmentActivity context;

    public Referral_History_Adaptor(FragmentActivity context, ArrayList<HashMap<String, String>> listXpReward)
    {
        this.context =context;
        this.listXpReward=listXpReward;
        sharedPreferences =context.getSharedPreferences("my_prefs",Context.MODE_PRIVATE);
        inflater=(LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return listXpReward.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the row's map, so code that wants the row
        // data must index listXpReward itself.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation and view lookups happen only for a new row. A recycled row reuses the holder
        // from its tag, so every widget below must be set on each call, or it would keep values
        // from whatever position it showed before.
        if(convertView==null)
        {
            convertView=inflater.inflate(R.layout.referral_history_adaptor,null);
            holder=new ViewHolder();
            holder.tvTitle=(TextView)convertView.findViewById(R.id.tvRef_History_Title);
            holder.tvRefCode=(TextView)convertView.findViewById(R.id.tvRef_History_Code);
            holder.tvSentTo=(TextView)convertView.findViewById(R.id.tvRef_History_Sent_To);
            holder.tvSent_On=(TextView)convertView.findViewById(R.id.tvRef_History_Sent_On);
            holder.tvRedeem=(TextView)convertView.findViewById(R.id.tvRef_History_Redeem);
            holder.tvStatus=(TextView)convertView.findViewById(R.id.tvRef_History_Status);
            holder.imgRef_History=(ImageView)convertView.findViewById(R.id.imgRef_History);
            holder.btnRef_History_Status=(Button)convertView.findViewById(R.id.btnRef_History_Status);
            holder.btnRef_Detail=(Button)convertView.findViewById(R.id.btnReferralHistory_Detail);
            holder.layoutRedeem=(LinearLayout)convertView.findViewById(R.id.layout_Referal_Redeem);
            convertView.setTag(holder);
        }
        else
        {
            holder=(ViewHolder)convertView.getTag();
        }

        HashMap<String,String> valueMap=listXpReward.get(position);
        holder.tvTitle.setText(valueMap.get("salesreferral_title"));

        // Missing dates arrive as the literal text "null". The key must be present, because get
        // would return Java null and equals would then throw.
        if (valueMap.get("ReedemDate").equals("null"))
        {
            holder.layoutRedeem.setVisibility(View.GONE);
        }
        else {
            holder.layoutRedeem.setVisibility(View.VISIBLE);
        }
        String title_RefCode = " <font color='#000000'>Referral Code: </font>"+"<font color='#20c0ff'>" + valueMap.get("referral_code")+"</font>";
        String title_SentTo = " <font color='#000000'>Sent To: </font>"+"<font color='#20c0ff'>" + valueMap.get("salesreferral_name")+"</font>";
        String title_SentOn = " <font color='#000000'>Sent On: </font>"+"<font color='#20c0ff'>" + valueMap.get("SentOn")+"</font>";
        String title_Redeem = " <font color='#000000'>Redeemed: </font>"+"<font color='#20c0ff'>" + valueMap.get("ReedemDate")+"</font>";
        // The widgets receive the raw map values, with no label prefix.
        holder.tvRefCode.setText(valueMap.get("referral_code"));
        holder.tvSentTo.setText(valueMap.get("salesreferral_name"));
        holder.tvSent_On.setText(valueMap.get("SentOn"));
        holder.tvRedeem.setText(valueMap.get("ReedemDate"));
        // Picasso loads the image asynchronously and shows the placeholder until it arrives.
        // Loading into a recycled ImageView replaces any load still pending for that view.
        Picasso.with(context)
                .load(valueMap.get("salesreferral_img"))
                .placeholder(R.drawable.xp_reward_avatar)
                .into(holder.imgRef_History);
        // Maps the status code to a label. "0" gives Pending and shows the action button, "1"
        // gives Redeemed, and any other value, for example "2", gives Removed. Both non-zero
        // branches hide the button, so a recycled row never keeps a visible button from an earlier
        // pending row.
        if(valueMap.get("order_status").equals("0")){
            holder.btnRef_History_Status.setVisibility(View.VISIBLE);
            holder.tvStatus.setText("Pending");
            holder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.yellowgreen));
        }
        else if(valueMap.get("order_status").equals("1")){
            holder.btnRef_History_Status.setVisibility(View.GONE);
            holder.tvStatus.setText("Redeemed");
            holder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.dodgerblue));
        }
        else {
            holder.btnRef_History_Status.setVisibility(View.GONE);
            holder.tvStatus.setText("Removed");
            holder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.red));
        }
        // The listener is rebuilt on every bind, and the position is read from the tag at click
        // time, so a recycled button acts on the row it currently shows.
        holder.btnRef_History_Status.setTag(position);
        holder.btnRef_History_Status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Makes Referral_History's static progress indicator visible before starting the
                // request with this activity and the row's order_id.
                Referral_History.progressCircle.setVisibility(View.VISIBLE);
                Referral_History referral_history = new Referral_History();
                referral_history.services_Webservices(context,listXpReward.get((int)v.getTag()).get("order_id"));
            }
        });

        holder.btnRef_Detail.setTag(position);
        holder.btnRef_Detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a popup anchored at the tapped button, showing that row's
                // salesreferral_desc.
                Referral_History referral_history=new Referral_History();
                referral_history.displayPopupWindow(v,context,listXpReward.get((int)v.getTag()).get("salesreferral_desc"));
            }
        });
        return convertView;
    }

    private class ViewHolder{
        TextView tvTitle,tvRefCode,tvSentTo,tvSent_On,tvRedeem,tvStatus;
        ImageView imgRef_History;
        Button btnRef_History_Status,btnRef_Detail;
        LinearLayout layoutRedeem;

    }
}

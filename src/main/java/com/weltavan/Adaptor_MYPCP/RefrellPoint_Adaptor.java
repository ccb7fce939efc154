/*
 * Shows one row per earned-points record, with the product title, the purchaser email under a
 * "Purchased By:" label, an "Earned N Points" line and the featured image. Each row's widgets are
 * cached in a ViewHolder kept in the view tag and rebound on every getView call. Picasso loads the
 * image and shows a shop icon until it arrives.
 */
package com.weltavan.Adaptor_MYPCP;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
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

public class RefrellPoint_Adaptor extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    /**
     * Each map is one row. getCount reports the size of this list, which the caller still holds.
     */
    ArrayList<HashMap<String,String>> listRefrellPoint;

    public RefrellPoint_Adaptor(FragmentActivity context, ArrayList<HashMap<String, String>> listRefrellPoint)
    {
        this.context =context;
        this.listRefrellPoint=listRefrellPoint;
        inflater=(LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return listRefrellPoint.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView==null)
        {
            // A recycled view skips inflation and reuses the holder stored in its tag.
            convertView=inflater.inflate(R.layout.refrellpoint_adaptor,null);
            holder=new ViewHolder();
            holder.tvTitle=(TextView)convertView.findViewById(R.id.tvTitle_RefrellPoint);
            holder.tvEmail=(TextView)convertView.findViewById(R.id.tv_RefrellPoint_Email);
            holder.tvPoint=(TextView)convertView.findViewById(R.id.tv_RefrellPoint_Points);
            holder.imgfeature=(ImageView)convertView.findViewById(R.id.imgRefrellPoint);
            convertView.setTag(holder);
        }
        else
        {
            holder=(ViewHolder)convertView.getTag();
        }

        HashMap<String,String> valueMap=listRefrellPoint.get(position);
        holder.tvTitle.setText(valueMap.get("product_title"));

        // The newline puts the email on its own line under the label.
        holder.tvEmail.setText("Purchased By:\n"+valueMap.get("email"));
        // Built by string concatenation: xp_points "25" gives "Earned 25 Points", and a missing
        // key gives "Earned null Points" instead of throwing.
        holder.tvPoint.setText("Earned "+valueMap.get("xp_points") +" Points");

        Picasso.with(context)
                .load(valueMap.get("featured_img"))
                .placeholder(R.drawable.shop_icon)
                .into(holder.imgfeature);
        return convertView;
    }
    private class ViewHolder{
        TextView tvTitle,tvEmail,tvPoint;
        ImageView imgfeature;
    }
}

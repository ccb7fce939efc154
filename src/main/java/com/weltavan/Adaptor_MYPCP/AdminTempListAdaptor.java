/*
 * Fills a list with one row per customer map. Each row shows the customer's first name from
 * "CustomerFName" and the "IsContractCreated" value in the missing column. Rows are recycled
 * through a view holder kept in each view's tag.
 */
package com.weltavan.Adaptor_MYPCP;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weltavan.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AdminTempListAdaptor extends BaseAdapter {

    Context context;
    ArrayList<HashMap<String,String>> listTempList;
    LayoutInflater inflater;
    public AdminTempListAdaptor(FragmentActivity context, ArrayList<HashMap<String,String>> listTempList) {
        this.context=context;
        // The caller's list is kept by reference, so rows reflect whatever that list holds when
        // getView runs.
        this.listTempList = listTempList;
        this.inflater=(LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public int getCount() {
        return this.listTempList.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;

        // Inflates the row and looks up its text views only for a fresh row; recycled rows reuse
        // the holder saved in the tag.
        if (view==null){
            view= inflater.inflate(R.layout.admin_temp_layout,null);
            holder=new ViewHolder();
            holder.tvAdminNAme=(TextView)view.findViewById(R.id.tvAdminTem_Name);
            holder.tvMissing=(TextView)view.findViewById(R.id.tvAdminTemp_missing);
            holder.tvAction=(TextView)view.findViewById(R.id.tvADminPlan);
            view.setTag(holder);

        }else holder=(ViewHolder)view.getTag();
        // The map for this position is read on every call, so a recycled row shows the current
        // entry rather than the one it was built for.
        HashMap<String,String> map = (HashMap)this.listTempList.get(position);
        holder.tvAdminNAme.setText(map.get("CustomerFName"));
        holder.tvMissing.setText(map.get("IsContractCreated"));
        return view;
    }
    private class ViewHolder{
        TextView tvAdminNAme,tvMissing,tvAction;

    }
}

/*
 * Shows one list row per contract map in the caller's list: customer name, contract number, VIN,
 * plan and a coloured status. getView inflates admin_result_layout only when there is no recycled
 * row, stores the row's five TextViews in a ViewHolder tag, and then copies the map at that
 * position into them. statuColor either colours a whole status label, or splits three known labels
 * into two HTML colour spans.
 */
package com.weltavan.Adaptor_MYPCP;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weltavan.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AdminHome_Result_Adaptor extends BaseAdapter {

    /**
     * The caller's list is kept by reference, so getCount reports its current size.
     */
    ArrayList<HashMap<String,String>> arr_Notify;
    LayoutInflater inflater;
    Context context;
    /**
     * These are scratch values for statuColor; each split case overwrites all three before reading
     * them.
     */
    String strSt,strrLastText,text;

    public AdminHome_Result_Adaptor(FragmentActivity fragmentActivity, ArrayList<HashMap<String, String>> arr_notification) {

        this.context=fragmentActivity;
        this.arr_Notify=arr_notification;
        inflater=(LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return arr_Notify.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the row's map, so callers must index the list
        // themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public View getView(int position, View v, ViewGroup parent) {

        ViewHolder holder;
        View vi=v;
        // Only a null convertView is inflated; a recycled row already carries its ViewHolder, so
        // findViewById runs once per created row.
        if(v==null)
        {
            vi = inflater.inflate(R.layout.admin_result_layout, null);
            holder=new ViewHolder();
            holder.tvAdminNAme=(TextView)vi.findViewById(R.id.tvAdminName);
            holder.tvAdminContarctNo=(TextView)vi.findViewById(R.id.tvAdminContractNo);
            holder.tvPlan =(TextView)vi.findViewById(R.id.tvADminPlan);
            holder.tvVin=(TextView)vi.findViewById(R.id.tvAdminVIN);
            holder.tvStatus=(TextView)vi.findViewById(R.id.tvAdminStatus);
            vi.setTag(holder);
        }
        else {
            holder=(ViewHolder)vi.getTag();
        }

        // Keys that are missing from the map give null, and setText shows null as empty text.
        HashMap<String,String> arr=arr_Notify.get(position);

        holder.tvAdminNAme.setText(arr.get("CustomerName_Result"));
        holder.tvAdminContarctNo.setText(arr.get("ContractNoResult"));
        holder.tvVin.setText(arr.get("VIN_Result"));
        holder.tvPlan.setText(arr.get("PlanDesc"));
        // The status value must be non-null, because a switch on a null String throws
        // NullPointerException.
        statuColor(arr.get("StatusContract"),holder.tvStatus);
        return vi;
    }

    private void statuColor(String strText, TextView tvStatus)
    {
        // Labels match exactly and are case-sensitive; any other label falls to the default blue.
        switch (strText){

            case "Classic Active":
                tvStatus.setTextColor(ContextCompat.getColor(context,R.color.green));
                tvStatus.setText(strText);
                break;
            case "Express Active":
                tvStatus.setTextColor(ContextCompat.getColor(context,R.color.blue));
                tvStatus.setText(strText);
                break;
            case "Perpetual":
                tvStatus.setTextColor(ContextCompat.getColor(context,R.color.darkblue));
                tvStatus.setText(strText);
                break;
            case "Matured":
                tvStatus.setTextColor(ContextCompat.getColor(context,R.color.black));
                tvStatus.setText(strText);
                break;
            case "In-Active":      //"In-Active"

                // For "In-Active", characters 0 to 1 give "In" in green (#008000), and the rest
                // gives "-Active" in black.
                strSt=strText.substring(0,2);
                strrLastText=strText.substring(2);
                text= " <font color='#008000'>"+strSt+"</font>"+"<font color='#000000'>"+strrLastText+"</font>";
                tvStatus.setText(Html.fromHtml(text), TextView.BufferType.SPANNABLE);
                break;
            case "Inactive Batch Contract":

                // substring(0,8) gives "Inactive" in black, and the remaining " Batch Contract" is
                // coloured #FFFF00.
                strSt=strText.substring(0,8);      //"Inactive"
                strrLastText=strText.substring(8);
                text= "<font color='#000000'>"+strSt+"</font>"+"<font color='#FFFF00'>"+strrLastText+"</font>";
                tvStatus.setText(Html.fromHtml(text), TextView.BufferType.SPANNABLE);

                break;
            case "Pending Matured":
                tvStatus.setTextColor(ContextCompat.getColor(context,R.color.orange));
                tvStatus.setText(strText);
                break;
            case "Partially Matured":       //"Partially"

                // substring(0,9) gives "Partially" in green, and " Matured" stays black.
                strSt=strText.substring(0,9);
                strrLastText=strText.substring(9);
                text= " <font color='#008000'>"+strSt+"</font>"+"<font color='#000000'>"+strrLastText+"</font>";
                tvStatus.setText(Html.fromHtml(text), TextView.BufferType.SPANNABLE);
                break;
            case "Cancelled":
                tvStatus.setTextColor(ContextCompat.getColor(context,R.color.red));
                tvStatus.setText(strText);
                break;
            default:
                tvStatus.setTextColor(ContextCompat.getColor(context,R.color.blue));
                tvStatus.setText(strText);
                break;

        }
    }

    /**
     * Caches the row's five TextViews so recycled rows skip the view lookups.
     */
    private class ViewHolder {

        TextView tvAdminNAme,tvAdminContarctNo,tvPlan,tvVin,tvStatus;

    }
}

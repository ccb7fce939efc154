/*
 * Shows a removable list in which each row has only a CouponTitle and a remove button. Removing a
 * row deletes its entry from the list the caller passed in, refreshes the ListView and resets
 * Schedule_Appointments' static spinnerAppoint to its first item.
 */
package com.weltavan.Adaptor_MYPCP;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.weltavan.R;
import com.weltavan.Schedule_Appointment.Schedule_Appointments;

import java.util.ArrayList;
import java.util.HashMap;

public class Schedule_Serives_Adaptor extends BaseAdapter{
    Context context;
    LayoutInflater inflater;
    /**
     * Held by reference, so removeItem changes the caller's list as well.
     */
    ArrayList<HashMap<String,String>> arr_Notify;

    public Schedule_Serives_Adaptor(FragmentActivity context,ArrayList<HashMap<String, String>> arr_Notify)
    {
        this.context=context;
        this.arr_Notify=arr_Notify;
        inflater=(LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return arr_Notify.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows are inflated once, and recycled rows reuse the holder from their tag.
        if(convertView==null)
        {
            convertView=inflater.inflate(R.layout.schedule_service_layout,null);
            holder=new ViewHolder();
            holder.tvtitle=(TextView)convertView.findViewById(R.id.tvSchedule_Service_title);
            holder.btnRemove=(Button)convertView.findViewById(R.id.btnScheduleService_remove);
            convertView.setTag(holder);
        }
        else
        {
            holder=(ViewHolder)convertView.getTag();
        }

        HashMap<String,String> valueMap=arr_Notify.get(position);
        holder.tvtitle.setText(valueMap.get("CouponTitle"));

        // Tags are reassigned on every bind. After a removal the rebind shifts them, so removing
        // row 0 of three leaves the former row 1 tagged 0.
        holder.btnRemove.setTag(position);
        holder.btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeItem((int)v.getTag());
            }
        });
        return convertView;
    }
    private class ViewHolder{
        TextView tvtitle ;
        Button btnRemove;
    }

    /**
     * The position must be in range, or ArrayList.remove throws. The entry is removed before
     * notifyDataSetChanged so the ListView's count matches the list. Only after that is the
     * spinner set back to index 0.
     */
    private void removeItem(int position)
    {
        arr_Notify.remove(position);
        notifyDataSetChanged();
        Schedule_Appointments.spinnerAppoint.setSelection(0);
    }
}

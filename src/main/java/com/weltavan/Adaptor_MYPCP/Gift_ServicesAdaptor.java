/*
 * Shows one row per GiftModel in the shared static list, with the service title, the currently
 * chosen count and a spinner offering 0 up to the service's total. Choosing a spinner value writes
 * it back into the model for that row, so the static list collects the user's choices for other
 * code to read. Rows are recycled, so each bind retags the spinner, reattaches its listener and
 * rebuilds its adapter before restoring the stored choice.
 */
package com.weltavan.Adaptor_MYPCP;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.weltavan.R;
import com.weltavan.Service_Schedule.GiftModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Gift_ServicesAdaptor extends BaseAdapter {


    Context context;
    GiftModel giftModel;
    LayoutInflater inflater;
    HashMap<String,String> map;
    /**
     * Static, so each new adapter replaces the list every instance and listener reads; rows write
     * their spinner choices into it.
     */
    public static ArrayList<GiftModel> arr_Notify;

    public static final  String USED_SERVICE="used_services_count";
    public static final  String TOTALSERVICE="total_services";

    public Gift_ServicesAdaptor(FragmentActivity context, ArrayList<GiftModel> arr_Notify) {
        this.context = context;
        Gift_ServicesAdaptor.arr_Notify = arr_Notify;
        inflater = (LayoutInflater) this.context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return arr_Notify.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the GiftModel; callers use arr_Notify for the model.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // The holder is created on first inflation and kept in the view tag, so recycled rows skip
        // the findViewById lookups.
        ViewHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.gift_layout, null);
            holder = new ViewHolder();
            holder.tvtitle = (TextView) view.findViewById(R.id.tvGiftTitle);
            holder.tvCount = (TextView) view.findViewById(R.id.tvGiftCount);
            holder.spinnerGift = (Spinner) view.findViewById(R.id.GiftServiceSpinner1);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
            giftModel=arr_Notify.get(position);
        holder.tvtitle.setText(giftModel.getServiceTitle());
        holder.tvCount.setText(giftModel.getgiftServices());
        //Add Number at spinner here

        int count=Integer.parseInt(giftModel.getTotalService());
        final List<String> list = new ArrayList<>();

        // The bound is inclusive, so a total of "3" yields "0","1","2","3"; a non-numeric total
        // makes parseInt throw.
        for (int i=0;i<=count;i++) {
            list.add(String.valueOf(i));
        }

        // The tag carries the current position so a recycled spinner updates the row now shown.
        holder.spinnerGift.setTag(position);

        holder.spinnerGift.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The chosen string goes into the model at the tagged position, not at a captured
                // index.
                String strselectedItem=adapterView.getItemAtPosition(i).toString();
                //set value to array list item
                arr_Notify.get((Integer) adapterView.getTag()).setgiftServices(strselectedItem);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        holder.spinnerGift.setAdapter(dataAdapter);
        // If the stored value is not one of the listed numbers, indexOf gives -1 and no selection
        // is set.
        int selected = list.indexOf(giftModel.getgiftServices());
        if (selected >= 0) {
            holder.spinnerGift.setSelection(selected);
        }

        return view;
    }
    /**
     * Caches the three child views of one inflated row.
     */
    private class ViewHolder {
        TextView tvtitle;
        TextView tvCount;
        Spinner spinnerGift;

    }
}

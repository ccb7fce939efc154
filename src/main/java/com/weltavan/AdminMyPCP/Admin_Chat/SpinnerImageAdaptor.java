/*
 * Adapts a list of strings for a spinner, inflating the given row layout for both the closed view
 * and the dropdown rows. Each row shows its text, and only the first row shows the supplied icon,
 * while other rows keep the image slot invisible but still taking space. Rows are recycled through
 * a holder cached in the view's tag.
 */
package com.weltavan.AdminMyPCP.Admin_Chat;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltavan.R;

import java.util.ArrayList;

public class SpinnerImageAdaptor extends ArrayAdapter<String> {
    private final LayoutInflater inflater;
    int icon;
    Integer[] mResoource;
    private ArrayList<String> arrayList;
    private int spinner;

    SpinnerImageAdaptor(FragmentActivity activity, int spinner,
                        int customSpinnerItem, ArrayList<String> arrayList, int icon) {
        // The superclass gets no items; count and text come from arrayList instead, so changes
        // must go through that list.
        super(activity, customSpinnerItem);
        this.inflater = (LayoutInflater) activity.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
        this.arrayList = arrayList;
        this.spinner=spinner;
        this.icon=icon;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
        return getCustomView(position, cnvtView, prnt);
    }

    @NonNull
    @Override
    public View getView(int pos, View cnvtView, ViewGroup prnt) {
        return getCustomView(pos, cnvtView, prnt);
    }

    private View getCustomView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row caches its image and text views in a holder tag; a recycled row reuses that
        // holder instead of looking them up again.
        if (convertView == null) {
            convertView = inflater.inflate(spinner, null);
            holder = new ViewHolder();
            holder.imgSpinner = (ImageView) convertView.findViewById(R.id.imgSpinnerCard);
            holder.tv = (TextView) convertView.findViewById(R.id.weekofday);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Visibility is set in both branches because a recycled row may come from position 0 with
        // its icon still shown.
        if (position==0){
            holder.imgSpinner.setVisibility(View.VISIBLE);
            holder.imgSpinner.setImageResource(icon);
        }else {
            holder.imgSpinner.setVisibility(View.INVISIBLE);
        }
        holder.tv.setText(arrayList.get(position));
        return convertView;
    }

    class ViewHolder{
        ImageView imgSpinner;
        TextView tv;
    }
}

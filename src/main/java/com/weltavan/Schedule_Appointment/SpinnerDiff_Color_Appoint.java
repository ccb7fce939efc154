/*
 * Adapts a list of Guset_Services_Model items for a spinner. The closed spinner and its drop-down
 * rows are both drawn by one private method. Row zero shows only the item's title as plain text.
 * Every other row shows the price and the title as two coloured lines built from HTML. Each row is
 * inflated from the layout id passed to the constructor, and the TextView found in it is kept in a
 * holder stored as the view's tag.
 */
package com.weltavan.Schedule_Appointment;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weltavan.R;

import java.util.ArrayList;

public class SpinnerDiff_Color_Appoint extends ArrayAdapter<Guset_Services_Model> {
    ArrayList<Guset_Services_Model> arrayList;
    /**
     * The layout resource id given to the constructor is used both by the superclass and to
     * inflate each row, so that layout must contain tvSpinnerDiff_Color.
     */
    int spinner;
    private final LayoutInflater inflater;

    public SpinnerDiff_Color_Appoint(FragmentActivity guestAppointment, int tvSpinnerDiff_color, ArrayList<Guset_Services_Model> arrayList) {
        super(guestAppointment, tvSpinnerDiff_color, arrayList);
        inflater = (LayoutInflater) guestAppointment.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.arrayList = arrayList;
        this.spinner = tvSpinnerDiff_color;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent){
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        return getCustomView(position, convertView, parent);
    }

    private View getCustomView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        String addColor = null;
        // A recycled view already carries its ViewHolder tag, so findViewById runs only when a row
        // is first inflated.
        if (convertView == null) {
            convertView = inflater.inflate(spinner, null);
            holder = new ViewHolder();
            holder.tv = (TextView) convertView.findViewById(R.id.tvSpinnerDiff_Color);

            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
// The first entry gets its title alone, with no price; for example, position 2 gives its price in
// light blue above its title in grey.
if (position!=0) {
// Price on the first line, title on the second, in different colours
addColor= "<font color=#20c0ff>" +arrayList.get(position).get_Product_Price()+ "<br></font> " + "<font color=#8e8e8e>" +arrayList.get(position).getTitle()+ "</font>";

// Html.fromHtml turns the font and br tags into styled spans, so the tags themselves are not
// shown.
holder.tv.setText(Html.fromHtml(addColor), TextView.BufferType.SPANNABLE );

}else
{
    // Setting plain text here also clears any coloured text a recycled view may still hold from
    // another row.
    holder.tv.setText(arrayList.get(position).getTitle());

}
        return convertView;
    }

    class ViewHolder{
        TextView tv;
    }


}

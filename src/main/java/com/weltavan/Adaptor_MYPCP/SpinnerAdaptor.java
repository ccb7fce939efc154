package com.weltavan.Adaptor_MYPCP;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltavan.R;

import java.util.ArrayList;

public class SpinnerAdaptor extends ArrayAdapter<Integer> {
    private final LayoutInflater inflater;
    Integer[] mResoource;
    int spinner;
    ArrayList<String> arrayList;
    public SpinnerAdaptor(FragmentActivity context, int spinner,int textViewResourceId,Integer[] objects) {
        super(context, textViewResourceId, objects);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mResoource=objects;
        this.spinner = spinner;
    }

    @Override
    public View getDropDownView(int position, View convertView,ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }


    // This funtion called for each row ( Called data.size() times )
    private View getCustomView(int position, View convertView, ViewGroup pa) {
       final ViewHolder viewHolder ;
        if(convertView==null){
            convertView=inflater.inflate(spinner,null);

            viewHolder=new ViewHolder();
            viewHolder.imgSpinner=(ImageView)convertView.findViewById(R.id.imgSpinnerCard);
            viewHolder.tv=(TextView)convertView.findViewById(R.id.weekofday);

            convertView.setTag(viewHolder);
        }else
        {
            viewHolder =(ViewHolder)convertView.getTag();
        }

        viewHolder.imgSpinner.setImageResource(mResoource[position]);
        viewHolder.tv.setText("");

        return convertView;
    }

    class ViewHolder
    {
        ImageView imgSpinner;
        TextView tv;

    }

}

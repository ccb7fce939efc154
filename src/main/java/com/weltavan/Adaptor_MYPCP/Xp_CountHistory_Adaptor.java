package com.weltavan.Adaptor_MYPCP;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weltavan.Alert_Dialogue.AlertDialogue;
import com.weltavan.R;

import java.util.ArrayList;
import java.util.HashMap;

public class Xp_CountHistory_Adaptor extends BaseAdapter {
    Activity context;
    ArrayList<HashMap<String,String>> listXPCount;
    LayoutInflater inflater;
    SharedPreferences sharedPreferences;
    public Xp_CountHistory_Adaptor(Activity context, ArrayList<HashMap<String, String>> listXPCount) {
        this.context=context;
        this.listXPCount=listXPCount;

        inflater=(LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return listXPCount.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if(view==null){
            view=inflater.inflate(R.layout.xp_count_history,null);
            viewHolder=new ViewHolder();

            viewHolder.tvXpTitle=(TextView)view.findViewById(R.id.tvXpCountHistoryName);
            viewHolder.tvXpCount=(TextView)view.findViewById(R.id.tvXpCount_HistoryNo);


            view.setTag(viewHolder);

        }else{
            viewHolder=(ViewHolder)view.getTag();

        }
        HashMap<String,String> map=listXPCount.get(i);

        viewHolder.tvXpCount.setText(map.get("xp_point"));
        viewHolder.tvXpTitle.setText(map.get(AlertDialogue.XpName));

        return view;
    }
    private class ViewHolder{
        TextView tvXpTitle,tvXpCount;

    }
}

package com.weltavan.Adaptor_MYPCP;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weltavan.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class XpReward_Adaptor extends BaseAdapter {
    FragmentActivity context;
    ArrayList<HashMap<String,String>> listXpReward;
    LayoutInflater inflater;
    SharedPreferences sharedPreferences;
    public XpReward_Adaptor(FragmentActivity context, ArrayList<HashMap<String, String>> listXpReward) {
        this.context=context;
        this.listXpReward=listXpReward;
        sharedPreferences=this.context.getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        inflater=(LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return listXpReward.size();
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
            view=inflater.inflate(R.layout.xp_reward_layout,null);
            viewHolder=new ViewHolder();

            viewHolder.tvReward=(TextView)view.findViewById(R.id.tvRewardTitle);
            viewHolder.tvDescription=(TextView)view.findViewById(R.id.tvXp_Description);
            viewHolder.tvXpPoints=(TextView)view.findViewById(R.id.tvXpReward_points);
            viewHolder.tvEmail=(TextView)view.findViewById(R.id.tvXpReward_Email);
            viewHolder.tvPhone=(TextView)view.findViewById(R.id.tvXP_Reward_Call);
            viewHolder.tvServiceText=(TextView)view.findViewById(R.id.tvXP_ServiceText);
            viewHolder.imgXpReward=(ImageView)view.findViewById(R.id.imgXpReward);

            view.setTag(viewHolder);

        }else{
            viewHolder=(ViewHolder)view.getTag();

        }
        HashMap<String,String> map=listXpReward.get(i);

        viewHolder.tvReward.setText(map.get("Reward"));
        viewHolder.tvDescription.setText(map.get("Description"));
        viewHolder.tvXpPoints.setText(map.get("xp_points")+" XP");
        viewHolder.tvEmail.setText("Email: "+map.get("email"));

        viewHolder.tvPhone.setText("Call for questions: "+map.get("phone"));
        viewHolder.tvServiceText.setText(map.get("text"));
        Picasso.with(context).load(map.get("RewardImg")).placeholder(R.drawable.xp_reward_avatar).into(viewHolder.imgXpReward);


        viewHolder.tvPhone.setTag(i);
        viewHolder.tvPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mobileNo=listXpReward.get((Integer)view.getTag()).get("phone");
                make_Call(mobileNo);
            }
        });
        viewHolder.tvEmail.setTag(i);
        viewHolder.tvEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email=listXpReward.get((Integer)view.getTag()).get("email");
                send_Email(email);
            }
        });
        return view;
    }
    private void send_Email(String email) {
        try {
            if(!email.equals("null") && !email.equals(null)) {

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                intent.putExtra(Intent.EXTRA_TEXT, "");
                try {
                    context.startActivity(Intent.createChooser(intent, "Choose an email client"));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "No email client installed", Toast.LENGTH_LONG).show();
                }
            }else
            {
                Toast.makeText(context, "No email", Toast.LENGTH_LONG).show();
            }
        }catch(NullPointerException e)
        {
            e.printStackTrace();
        }
    }
    private void make_Call(String phone) {
        try {
            if(!phone.equals("null") && !phone.equals(null)) {

                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.CALL_PHONE}, 212);
                } else {
                    Intent StartCal = new Intent(Intent.ACTION_CALL);
                    StartCal.setData(Uri.parse("tel:" + phone));
                    context.startActivity(StartCal);
                }
            }else{
                Toast.makeText(context, "No Phone is available", Toast.LENGTH_LONG).show();
            }
        }catch(Exception e){}

    }
    private class ViewHolder{
        TextView tvReward,tvDescription,tvXpPoints,tvEmail,tvPhone,tvServiceText;
        ImageView imgXpReward;
    }
}

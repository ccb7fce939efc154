/*
 * Lists referral offers as rows with a title, description, contact email, phone number, image and
 * a send button, caching each row's widgets in a ViewHolder. Tapping the phone text starts a call
 * once CALL_PHONE is granted. Tapping the email text opens an email chooser. The send button
 * passes the row's salesreferral_id to a web-service call and then to a guest dialog, each on a
 * new Referral_System instance. Each constructor call stores a fresh AlertDialog in a static
 * field, so every send click uses the dialog of the adapter built most recently.
 */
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
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weltavan.R;
import com.weltavan.Referral_Sales_Chat.Referral_System;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class Referral_System_Adaptor extends BaseAdapter {
    SharedPreferences sharedPreferences;
    LayoutInflater inflater;
    ArrayList<HashMap<String,String>> listXpReward;
    FragmentActivity context;
    /**
     * Static and shared by all instances; each new adapter replaces it, and it is passed to
     * guest_Dialogue on every send click.
     */
    public static AlertDialog alertDialog ;

    public Referral_System_Adaptor(FragmentActivity context, ArrayList<HashMap<String, String>> listXpReward)
    {
        this.context =context;
        this.listXpReward=listXpReward;
        sharedPreferences =context.getSharedPreferences("my_prefs",Context.MODE_PRIVATE);
        inflater=(LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        alertDialog = new AlertDialog.Builder(context).create();
    }
    @Override
    public int getCount() {
        return listXpReward.size();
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
        // A new row is inflated and its views are looked up once. A recycled row takes its holder
        // from the tag, so every field below is rebound for the current position.
        if(convertView==null)
        {
            convertView=inflater.inflate(R.layout.referral_sysytem_adaptor,null);
            holder=new ViewHolder();
            holder.tvTitle=(TextView)convertView.findViewById(R.id.tvReferralTitle);
            holder.tvDescription=(TextView)convertView.findViewById(R.id.tvreferral_Description);
            holder.tvEmail=(TextView)convertView.findViewById(R.id.tvReferral_Email);
            holder.tvPhone=(TextView)convertView.findViewById(R.id.tvReferral_Call);
            holder.tvServiceText=(TextView)convertView.findViewById(R.id.tvReferral_ServiceText);
            holder.imgXpReward=(ImageView)convertView.findViewById(R.id.imgXpReward);
            holder.btnSendReferral=(Button)convertView.findViewById(R.id.btnSend_Referral);
            convertView.setTag(holder);
        }
        else
        {
            holder=(ViewHolder)convertView.getTag();
        }

        HashMap<String,String> valueMap=listXpReward.get(position);
        holder.tvTitle.setText(valueMap.get("salesreferral_title"));
        holder.tvDescription.setText(valueMap.get("salesreferral_desc"));
        // The "Email: " and "Call for questions: " prefixes appear only in the displayed text. The
        // click handlers read the raw values from the list again, so the prefixes never reach the
        // intents.
        holder.tvEmail.setText("Email: "+valueMap.get("salesreferral_email"));
        holder.tvPhone.setText("Call for questions: "+valueMap.get("salesreferral_phone"));
        Picasso.with(context)
                .load(valueMap.get("salesreferral_img"))
                .placeholder(R.drawable.xp_reward_avatar)
                .into(holder.imgXpReward);

        // Each clickable view stores the bound position in its tag, so its listener resolves the
        // row it is attached to at click time.
        holder.tvPhone.setTag(position);
        holder.tvPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                make_Call(listXpReward.get((int)v.getTag()).get("salesreferral_phone"));
            }
        });
        holder.tvEmail.setTag(position);
        holder.tvEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send_Email(listXpReward.get((int)v.getTag()).get("salesreferral_email"));
            }
        });
        holder.btnSendReferral.setTag(position);
        holder.btnSendReferral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the web-service call first, then opens the guest dialog with the same id
                // and the row position taken from the tag.
                Referral_System referral_system = new Referral_System();
                referral_system.services_Webservices(context,listXpReward.get((int)v.getTag()).get("salesreferral_id"));
                new Referral_System().guest_Dialogue(context,alertDialog,listXpReward.get((int)v.getTag()).get("salesreferral_id"),(int)v.getTag());
            }
        });
        return convertView;
    }

    private class ViewHolder{
        TextView tvTitle,tvDescription,tvEmail,tvPhone,tvServiceText;
        ImageView imgXpReward;
        Button btnSendReferral;
    }
    /**
     * Treats the literal text "null" as no address and shows a toast. Otherwise it builds an
     * ACTION_SEND intent of type message/rfc822, so the chooser offers email apps, with the
     * address as the only recipient and a blank subject and body. A Java null str throws at
     * equals, and the catch below only logs it.
     */
    private void send_Email(String str)
    {
        try {
            if (str.equals("null")||str.equals(null))
            {
                Toast.makeText(context,"No email",Toast.LENGTH_LONG).show();
            }
            else
            {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{str});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");

                try {
                    context.startActivity(Intent.createChooser(emailIntent, "Choose an email client"));
                }
                catch (ActivityNotFoundException e) {
                    Toast.makeText(context,"No email client installed", Toast.LENGTH_LONG).show();
                }

            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
    /**
     * Applies the same "null" text guard as send_Email. Without CALL_PHONE it only requests the
     * permission and places no call, so the user must tap again after granting it. With the
     * permission, ACTION_CALL dials the tel: URI directly, and any exception is logged.
     */
    private void make_Call(String str)
    {
        try {
            if (str.equals("null")||str.equals(null))
            {
                Toast.makeText(context,"No Phone is available",Toast.LENGTH_LONG).show();
            }
            else
            {   if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // The grant result goes back to the activity with this request code; nothing
                    // in this adapter handles it.
                    ActivityCompat.requestPermissions(context,
                            new String[]{Manifest.permission.CALL_PHONE},212);
                } else {
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:"+str));
                    context.startActivity(callIntent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

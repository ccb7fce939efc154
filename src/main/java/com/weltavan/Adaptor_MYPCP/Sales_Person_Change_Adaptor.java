/*
 * Lists candidate sales contacts with a name, phone, email and image, and lets the user pick one.
 * The chosen row is tracked in Sales_Person_Change's static selectedPosition, and getView paints
 * that row's button blue with "Selected" and every other row's button orange with "Select". A
 * click updates selectedPosition, calls notifyDataSetChanged so all visible rows repaint, shows
 * the static progress indicator and sends the row's FIManagerID to services_Webservices. Tapping
 * the phone or email text dials or opens an email chooser.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weltavan.R;
import com.weltavan.Referral_Sales_Chat.Sales_Specialist.Sales_Person_Change;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class Sales_Person_Change_Adaptor extends BaseAdapter {
    SharedPreferences sharedPreferences;
    LayoutInflater inflater;
    /**
     * Each map describes one contact, keyed by FIManagerName, Telephone, UserEmail,
     * FIManagerNameImage and FIManagerID.
     */
    ArrayList<HashMap<String,String>> listXpReward;
    FragmentActivity context;


    public Sales_Person_Change_Adaptor(FragmentActivity context, ArrayList<HashMap<String, String>> listXpReward)
    {
        this.context =context;
        this.listXpReward=listXpReward;
        sharedPreferences =context.getSharedPreferences("my_prefs",Context.MODE_PRIVATE);
        inflater=(LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // Inflation happens only for a new row. A recycled row reuses its holder, which is why
        // both selection branches below set the background and the text.
        if(convertView==null)
        {
            convertView=inflater.inflate(R.layout.sale_person_change_layout,null);
            holder=new ViewHolder();
            holder.tvName=(TextView)convertView.findViewById(R.id.tv_Name_SalesPersonChange);
            holder.tvEmail=(TextView)convertView.findViewById(R.id.tv_Email_SalesPersonChange);
            holder.tvPhone=(TextView)convertView.findViewById(R.id.tv_Phone_SalesPersonChange);

            holder.imgSalesPerson=(ImageView)convertView.findViewById(R.id.img_SalesPersonChange);
            holder.btn_SalesPersonChange=(Button)convertView.findViewById(R.id.btn_Select_SalesPersonChange);
            convertView.setTag(holder);
        }
        else
        {
            holder=(ViewHolder)convertView.getTag();
        }

        HashMap<String,String> valueMap=listXpReward.get(position);
        holder.tvName.setText(valueMap.get("FIManagerName"));
        holder.tvPhone.setText(valueMap.get("Telephone"));
        holder.tvEmail.setText(valueMap.get("UserEmail"));

        Picasso.with(context)
                .load(valueMap.get("FIManagerNameImage"))
                .placeholder(R.drawable.ico_user)
                .into(holder.imgSalesPerson);

        // Compares against the shared static index, so only one row at a time can show "Selected".
        if (Sales_Person_Change.selectedPosition == position){
            holder.btn_SalesPersonChange.setBackground(ContextCompat.getDrawable(context, R.drawable.blue_rect));
            holder.btn_SalesPersonChange.setText("Selected");
        }
        else {
            holder.btn_SalesPersonChange.setBackground(ContextCompat.getDrawable(context, R.drawable.orange_rect));
            holder.btn_SalesPersonChange.setText("Select");
        }
        holder.btn_SalesPersonChange.setTag(position);
        holder.btn_SalesPersonChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is stored before notifyDataSetChanged so the redraw sees it. For
                // example, tapping row 2 while row 0 is selected makes row 2 "Selected" and turns
                // row 0 back to "Select".
                Sales_Person_Change.selectedPosition = (int)v.getTag();
                notifyDataSetChanged();
                Sales_Person_Change.progressCircle.setVisibility(View.VISIBLE);
                Sales_Person_Change sales_person_change = new Sales_Person_Change();
                // The id is read through the tag again, so it matches the row that was tapped even
                // if the view was recycled.
                sales_person_change.services_Webservices(context,listXpReward.get((int)v.getTag()).get("FIManagerID"));

            }
        });

        // The phone and email views also carry the position in their tags, so their handlers look
        // up raw values from the list at click time.
        holder.tvPhone.setTag(position);
        holder.tvPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                make_Call(listXpReward.get((int)v.getTag()).get("Telephone"));
            }
        });
        holder.tvEmail.setTag(position);
        holder.tvEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send_Email(listXpReward.get((int)v.getTag()).get("UserEmail"));
            }
        });
        return convertView;
    }

    private class ViewHolder{
        TextView tvName,tvEmail,tvPhone;
        ImageView imgSalesPerson;
        Button btn_SalesPersonChange;
    }
    /**
     * Shows a toast when the address is the literal text "null". Otherwise it opens a chooser for
     * an ACTION_SEND message/rfc822 intent addressed to str, with a blank subject and body. A Java
     * null str throws at equals, and the outer catch only logs it.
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
     * Uses the same "null" text guard. If CALL_PHONE is not granted it only asks for it, so the
     * call needs a second tap after the user grants it. Once granted, ACTION_CALL dials the tel:
     * URI directly, and any failure is logged.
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

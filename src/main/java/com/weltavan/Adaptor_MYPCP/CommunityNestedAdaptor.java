/*
 * Lists the replies to a community post, each a CommunityReply, and lets the user like or unlike
 * each reply in place. getView reuses rows through a ViewHolder, hides rows whose name is the
 * placeholder "no_data", and fills the rest through setDataToReply. A tap on the like icon updates
 * the reply object, the row's count and icon, then copies the reply's post id and like state into
 * static CommunityShare fields. After that a new CommunityShare runs its "like" web service with
 * the "my_prefs" preferences.
 */
package com.weltavan.Adaptor_MYPCP;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltavan.Community_Share.CommunityReply;
import com.weltavan.Community_Share.CommunityShare;
import com.weltavan.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CommunityNestedAdaptor extends BaseAdapter {

    private static LayoutInflater inflater = null;
    ArrayList<CommunityReply> arrayList;
    Activity activity;
    String strFile_Type;
    SharedPreferences sharedPreferences;
    int pos;
    Context context;


    public CommunityNestedAdaptor(Activity activity, ArrayList<CommunityReply> arrayList,int pos) {
        this.activity = activity;
        this.arrayList = arrayList;
        this.pos=pos;
        this.context = activity;
        // The same preferences object is handed to every like service call.
        sharedPreferences=this.activity.getSharedPreferences("my_prefs", 0);


        inflater = (LayoutInflater) this.activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return arrayList.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.comm_nested, null);

            holder = new ViewHolder();
            holder.tvName=convertView.findViewById(R.id.tvComNameReply);
            holder.tvDate=convertView.findViewById(R.id.tvComdateReply);
            holder.tvLike=convertView.findViewById(R.id.tvComLikeReply);
            holder.tvMsg=convertView.findViewById(R.id.tvCommunityMsgReply);
            holder.tvXP=convertView.findViewById(R.id.tvComXPReply);
            holder.tvVehicleType=convertView.findViewById(R.id.tvComVehicleType_Reply);

            holder.imgUser=convertView.findViewById(R.id.imgComUserReply);
            holder.imgLike=convertView.findViewById(R.id.imgComLike_Reply);

            holder.layout=convertView.findViewById(R.id.layout_Community);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CommunityReply cCommunityReply=arrayList.get(position);

        // A reply named "no_data" stands for an empty entry; its row is hidden but still gets the
        // like listener and icon set below.
        if(cCommunityReply.getName().equals("no_data")){
            holder.layout.setVisibility(View.GONE);
        }
        else{
            //Set Data
            setDataToReply(holder,position,cCommunityReply);
        }

        // Final copy so the click listener can update this row's icon and count.
        final ViewHolder viewHolder=holder;
        // The tag carries the current position, read back at click time to find the reply.
        holder.imgLike.setTag(position);
        holder.imgLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Worked case: a reply with isLike "1" and like "5" becomes isLike "0" and like
                // "4", while isLike "0" becomes "1" and "6"; the list item is changed first, so a
                // later rebind shows the new state, and a like value that is not a decimal integer
                // makes Integer.parseInt throw NumberFormatException.
                if (arrayList.get((Integer) view.getTag()).getIsLike().equals("1")) {
                    arrayList.get((Integer) view.getTag()).setIsLike("0");

                    viewHolder.imgLike.setImageResource(R.drawable.heart_wht);
                    // POST_ID and is_Like are static fields on CommunityShare and are assigned
                    // before the service call is made.
                    CommunityShare.POST_ID=arrayList.get((Integer) view.getTag()).getPostID();
                    CommunityShare.is_Like=arrayList.get((Integer) view.getTag()).getIsLike();
                    int likeCount=Integer.parseInt(arrayList.get((Integer) view.getTag()).getLike());
                    likeCount--;
                    viewHolder.tvLike.setText(""+likeCount);
                    arrayList.get((Integer) view.getTag()).setLike(String.valueOf(likeCount));

                    // Call Like Services
                    CommunityShare  communityShare=new CommunityShare();
                    communityShare.services_Webservices("like",sharedPreferences);


                } else {
                    arrayList.get((Integer) view.getTag()).setIsLike("1");
                    viewHolder.imgLike.setImageResource(R.drawable.heart);
                    CommunityShare.POST_ID=arrayList.get((Integer) view.getTag()).getPostID();
                    CommunityShare.is_Like=arrayList.get((Integer) view.getTag()).getIsLike();
                    int likeCount=Integer.parseInt(arrayList.get((Integer) view.getTag()).getLike());
                    likeCount++;
                    viewHolder.tvLike.setText(""+likeCount);
                    arrayList.get((Integer) view.getTag()).setLike(String.valueOf(likeCount));

                    // Call Like Services
                    CommunityShare  communityShare=new CommunityShare();
                    communityShare.services_Webservices("like",sharedPreferences);


                }

            }
        });

        //Set Like icon
        if(arrayList.get(position).getIsLike().equals("1")){
            // Both branches set the icon because a recycled row may still show the other heart.
            holder.imgLike.setImageResource(R.drawable.heart);
        }
        else{
            holder.imgLike.setImageResource(R.drawable.heart_wht);
        }

        return convertView;
    }

    private  void setDataToReply(ViewHolder holder,int pos,CommunityReply cCommunityReply) {

        holder.layout.setVisibility(View.VISIBLE);
        holder.tvName.setText(cCommunityReply.getName());
        holder.tvDate.setText(cCommunityReply.getDate());
        holder.tvMsg.setText(cCommunityReply.getMsg());
        holder.tvLike.setText(cCommunityReply.getLike());
        holder.tvXP.setText(cCommunityReply.getXP()+" XP");
        holder.tvVehicleType.setText("What I drive: "+cCommunityReply.getVehicleType());

        Picasso.with(activity)
                .load(cCommunityReply.getImageURl())
                .placeholder(R.drawable.male_avatar)
                .into(holder.imgUser);

    }

    /**
     * Static nested class, so holders keep no reference to the adaptor instance.
     */
    private static class ViewHolder {
        TextView tvName,tvDate,tvLike,tvComment,tvMsg,tvXP,tvVehicleType;
        ImageView imgUser,imgLike,imgComment;
        LinearLayout layout;
    }
}

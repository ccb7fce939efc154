/*
 * Shows a video title and thumbnail for each row. When the play button is tapped, it records the
 * chosen video in the "my_prefs" shared preferences and then asks the host Drawer_MyPCP activity
 * to show a new Play_Video_Detail fragment. The only values handed on here are the preference
 * entries embededid, chatPos and chatPosBoolean; the fragment is created with no arguments.
 */
package com.weltavan.Adaptor_MYPCP;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltavan.Make_Model_Video.Play_Video_Detail;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class Play_Videos_Adaptor extends BaseAdapter
{

	  /**
	   * Each map is keyed by VideoTitle, ImageURL and embededid.
	   */
	  ArrayList<HashMap<String, String>>arr_Notify;
	  SharedPreferences sharedPreferences;
	  Context context;
	  
	  
	  
	  private class ViewHolder
	  {
		    TextView tvtitle;
		    Button btnPLay;
		    ImageView imgVideo;
		  }
	  
	  
		  public Play_Videos_Adaptor(FragmentActivity activity, ArrayList<HashMap<String, String>> list)
		  {
		    context = activity;
		    arr_Notify = list;
		    // The preferences are opened once, in private mode, and shared by every row's click
		    // listener.
		    sharedPreferences = this.context.getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
		  
		    inflater = (LayoutInflater) context
		      .getSystemService(context.LAYOUT_INFLATER_SERVICE);
		  }
		  
		  
		  
		  
		  
		  public int getCount() {
			    return arr_Notify.size();
			  }

			  public Object getItem(int position) {
			    return position;
			  }

			  public long getItemId(int position) {
			    return position;
			  }

			  @Override
			  public View getView(final int itemPos, View convertView, ViewGroup parent)
			  {
			    ViewHolder holder = null;
			    // The layout is inflated and the holder cached only when no recycled row is
			    // available; otherwise the holder comes back from the tag.
			    if (convertView == null)
			    {
			      convertView = inflater.inflate(R.layout.play_videos_layout,
			          null);
			      holder = new ViewHolder();

			      
			      holder.tvtitle = (TextView) convertView.findViewById(R.id.tvVideoTitle);
			      holder.imgVideo = (ImageView) convertView.findViewById(R.id.imgVideo);
			      
			      holder.btnPLay = (Button) convertView.findViewById(R.id.btnVideoPLay);
			      convertView.setTag(holder);  
			    }
			    else
			    {
			      holder = (ViewHolder) convertView.getTag();
			    }
			    
			    HashMap<String, String> list_items = arr_Notify.get(itemPos);
			    
			    holder.tvtitle.setText(list_items.get("VideoTitle"));
			    Picasso.with(context).load(list_items.get("ImageURL")).placeholder(R.drawable.xp_reward_avatar).into(holder.imgVideo);
			    
			    // The position is stored in the tag and a new listener is set on each bind, so a
			    // recycled button refers to the row it now shows.
			    holder.btnPLay.setTag(itemPos);
			    holder.btnPLay.setOnClickListener(new View.OnClickListener()
				{
				  @Override
				  public void onClick(View v)
				  {
					// commit() writes synchronously, so the values are stored before the fragment
					// is switched. Any exception while writing is only logged, and navigation
					// still goes ahead.
					SharedPreferences.Editor edit=sharedPreferences.edit();
				    try
				    {
				    	edit.putString("embededid",arr_Notify.get((Integer) v.getTag()).get("embededid"));
					    // chatPos comes from the captured itemPos while embededid comes from the
					    // tag; both hold the same position set at bind time.
					    edit.putInt("chatPos", itemPos);
					    edit.putBoolean("chatPosBoolean", true);
					    edit.commit();
					} catch (Exception e)
				    {
						Log.d("json",e.getMessage());
					}
				    
				    
				    // The context must be a Drawer_MyPCP, or the cast throws ClassCastException.
				    Drawer_MyPCP actDrawer=(Drawer_MyPCP)context;
				    actDrawer.getFragment(new Play_Video_Detail(), -1);
			      }
			    });
			 
			   return convertView;

			  }
			  LayoutInflater inflater;

}

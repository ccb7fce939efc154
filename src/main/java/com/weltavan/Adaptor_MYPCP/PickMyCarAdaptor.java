/*
 * Fills reused row views with each entry's title, per-mile rate, fixed price formatted to two
 * decimals, and an image loaded with Picasso. Rows come from a list of string maps read only by
 * position, and there is no click handling.
 */
package com.weltavan.Adaptor_MYPCP;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltavan.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class PickMyCarAdaptor extends BaseAdapter{

	Context  context;
	ArrayList<HashMap<String, String>>listShopingCard;
	private class ViewHolder{
		TextView tvDesc,tvMilesPrice,tvMiles;
		ImageView imgfeature;
		
	}
	public PickMyCarAdaptor(FragmentActivity activity,ArrayList<HashMap<String, String>> list) {
		this.context=activity;
		this.listShopingCard=list;
		inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		
	}
	@Override
	public int getCount() {
		return listShopingCard.size();
	}

	@Override
	public Object getItem(int position) {
		return position;	
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The holder is built and stored in the tag only for newly inflated rows; recycled rows
		// fetch it back from the tag.
		PickMyCarAdaptor.ViewHolder holder=null;
		if(convertView==null){
			convertView=inflater.inflate(R.layout.pick_mycarlayout, null);
			holder=new PickMyCarAdaptor.ViewHolder();
			holder.tvDesc=(TextView)convertView.findViewById(R.id.tvShoping_Dec);
			holder.tvMilesPrice=(TextView)convertView.findViewById(R.id.tv_Payment_type);
			holder.tvMiles=(TextView)convertView.findViewById(R.id.tvPaymentDiscount);
			holder.imgfeature=(ImageView)convertView.findViewById(R.id.imgShoping);
			
			convertView.setTag(holder);
		
		}
		else
		{
			holder=(PickMyCarAdaptor.ViewHolder)convertView.getTag();
		}
		
		// desc is reused, first for the rate text and then for the price text.
		String desc = null;
		float price;
		HashMap<String, String>tempValue=listShopingCard.get(position);
		holder.tvDesc.setText(tempValue.get("title"));
		//price
		desc=(String) tempValue.get("per_miles_amount");
		// The rate is shown unformatted, so per_miles_amount "0.5" displays as "$0.5/mile".
		desc="$"+desc+"/mile";
		holder.tvMiles.setText(desc);
		
		desc=(String) tempValue.get("fixed_price");
		// fixed_price must parse as a float, or NumberFormatException is thrown. For example,
		// "12.5" becomes 12.5 and then "$12.50"; String.format uses the default locale, so the
		// decimal separator follows the device.
		price=Float.parseFloat(desc);
		desc="$"+ String.format("%.2f", price);
		holder.tvMilesPrice.setText(desc);

		// Shows shop_icon until the featured_img URL has loaded into the row's image.
		Picasso.with(context).load(tempValue.get("featured_img"))
		.placeholder(R.drawable.shop_icon).into(holder.imgfeature);
		
       
		
		return convertView;
	}
	LayoutInflater inflater;
	String  strSt;


}

/*
 * Binds each order row from a list of string maps into a reused row view, showing the title, a
 * "Purchased" date, a dollar amount, the status and an image loaded with Picasso. The isProduct
 * and enable_xp_points values together decide which of the buy button, points label, arrow and
 * pick-car icon are shown. Clicks on the buy button or the points label look the row up again
 * through the position stored in the clicked view's tag. They copy that row's fields into static
 * members of PaymentOrders or ProfilePoints_Gift, and only after that start the "buy" call or open
 * the gift fragment.
 */
package com.weltavan.Adaptor_MYPCP;

import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.Profile_MYPCP.PaymentOrders;
import com.weltavan.Profile_MYPCP.ProfilePoints_Gift;
import com.weltavan.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class PaymentOrders_Adaptor extends BaseAdapter
{  

	  /**
	   * Each map is keyed by names such as product_title, PurchaseDate, final_amount,
	   * order_status, featured_img, isProduct, enable_xp_points, xp_points, product_id and
	   * coupon_text.
	   */
	  ArrayList<HashMap<String, String>>listPayment;
	  /**
	   * Used for inflation and image loading, and cast to Drawer_MyPCP in the points click, so the
	   * host activity must be of that type.
	   */
	  FragmentActivity activityobj;
	  /**
	   * Caches a row's child views in the row's tag so that recycled rows skip repeated
	   * findViewById lookups.
	   */
	  private class ViewHolder
	  {
		    TextView tvTitle, tvDate, tvPrice,tvPoints,tvStatus;
		    Button btnEdit;
		    ImageView img_Order,img_Arrows,img_PickMyCar;
		  }
		  public PaymentOrders_Adaptor(FragmentActivity activity, ArrayList<HashMap<String, String>> list)
		  {
		    activityobj = activity;
		    listPayment = list;
		    inflater = (LayoutInflater) activityobj
		      .getSystemService(activityobj.LAYOUT_INFLATER_SERVICE);
		  }
		  public int getCount() {
			    return listPayment.size(); 
			  }
		  /**
		   * Returns the position itself, not the row map; the click handlers index listPayment
		   * directly instead.
		   */
		  public Object getItem(int position) {
			    return position;
			  }
		  public long getItemId(int position) {
			    return position;
			  }
		  @Override
		  public View getView(final int position, View convertView, ViewGroup parent)
		  {
		    
			  ViewHolder holder = null;
			// A null convertView means no recycled row is available, so one is inflated and its
			// holder is built; otherwise the holder stored on the recycled row is reused.
			if (convertView == null)
		    {
		      convertView = inflater.inflate(R.layout.payment_orders_layout,
		          null);
		      holder = new ViewHolder();

		      holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle_orders);
		      holder.tvPoints = (TextView) convertView.findViewById(R.id.tv_Orders_Points);
		      holder.tvDate = (TextView) convertView.findViewById(R.id.tv_Orders_date);
		      holder.tvPrice = (TextView) convertView.findViewById(R.id.tvOrderPRice);
		      holder.tvStatus= (TextView) convertView.findViewById(R.id.tvOrder_Status);
		      holder.btnEdit = (Button) convertView.findViewById(R.id.btn_Orders_BuyNow);
		      holder.img_Order = (ImageView) convertView.findViewById(R.id.imgOrder);
		      holder.img_Arrows = (ImageView) convertView.findViewById(R.id.img_Order_Arrow);
		      holder.img_PickMyCar = (ImageView) convertView.findViewById(R.id.imgOrderPickMycar);
		      convertView.setTag(holder);
		    }
		    else
		    {
		      holder = (ViewHolder) convertView.getTag();
		    }
		      String strTemp;

		    HashMap<String, String> list_items = listPayment.get(position);
		    holder.tvTitle.setText(list_items.get("product_title"));
		    
		    strTemp = list_items.get("PurchaseDate");
		    
		    strTemp = "Purchased "+strTemp;
		    holder.tvDate.setText(strTemp);
		    
		    // The amount is shown as given with a "$" in front, so a final_amount of "25.00"
		    // displays as "$25.00" and no numeric formatting is applied.
		    strTemp = list_items.get("final_amount");
		    strTemp="$"+strTemp;
		    holder.tvPrice.setText(strTemp);
		    
		    holder.tvStatus.setText(list_items.get("order_status"));
		    
		    
		    Picasso.with(activityobj).load(list_items.get("featured_img"))
			.placeholder(R.drawable.car_avatar).into(holder.img_Order);
		    
		    // Every row must carry isProduct and enable_xp_points, because equals is called on the
		    // values and a missing key throws NullPointerException. A product row ("1") shows the
		    // buy button and points. Any other value removes the button (GONE frees its space) and
		    // shows the pick-car icon, while the points label and arrow become INVISIBLE and keep
		    // their space.
		    String isProduct=list_items.get("isProduct");
		    if(isProduct.equals("1"))
		    {
		    // Each branch sets all four views explicitly, since a recycled row would otherwise
		    // keep the previous row's visibility.
		    holder.img_PickMyCar.setVisibility(View.GONE);
		    holder.btnEdit.setVisibility(View.VISIBLE);
		    holder.tvPoints.setVisibility(View.VISIBLE);
		    holder.img_Arrows.setVisibility(View.VISIBLE);
		    }
		    else
		    {
		    	holder.btnEdit.setVisibility(View.GONE);
		    	holder.img_PickMyCar.setVisibility(View.VISIBLE);
		    	holder.tvPoints.setVisibility(View.INVISIBLE);
				holder.img_Arrows.setVisibility(View.INVISIBLE);
			
		    }
		    
		    // This check overrides the one above. A value of "0" hides the points and arrow even
		    // on a product row. For any other value only product rows show them, so xp_points "40"
		    // gives "40 Pts Sharing", and non-product rows stay INVISIBLE.
		    String strPoints_Status=list_items.get("enable_xp_points");
		    if(strPoints_Status.equals("0"))
		    {
		    	holder.tvPoints.setVisibility(View.INVISIBLE);
				holder.img_Arrows.setVisibility(View.INVISIBLE);
				
			}
		    else
		    {
		    	if(isProduct.equals("1"))
		    	{
		    	    holder.tvPoints.setVisibility(View.VISIBLE);
		    		holder.img_Arrows.setVisibility(View.VISIBLE);
		
		    	    strTemp = list_items.get("xp_points");
		    	    holder.tvPoints.setText(strTemp+" Pts Sharing");
		    	}
			}
		    
		    // The position goes into the tag and the listener is set again on every bind, so a
		    // recycled button acts on the row it currently shows.
		    holder.btnEdit.setTag(position);
			holder.btnEdit.setOnClickListener(new View.OnClickListener()
			{
			  @Override
			  public void onClick(View v)
			  {
				
			    int postion=(Integer) v.getTag();
			    		// The static product id is assigned first; then the "buy" service runs on
			    		// a new PaymentOrders instance with this activity.
			    		PaymentOrders.strProductID = listPayment.get((Integer) v.getTag()).get("product_id");
			    		new PaymentOrders().services_Webservices("buy", activityobj);
		      }
		    });
			holder.tvPoints.setTag(position);
			holder.tvPoints.setOnClickListener(new View.OnClickListener()
			{
			  @Override
			  public void onClick(View v)
			  {
				
			    // Four fields of the tapped row are copied into ProfilePoints_Gift statics before
			    // a new instance of that fragment is handed to the drawer with -1.
			    ProfilePoints_Gift.strProductID = listPayment.get((Integer) v.getTag()).get("product_id");
			    ProfilePoints_Gift.strXpPoints = listPayment.get((Integer) v.getTag()).get("xp_points");
			    ProfilePoints_Gift.strTitle = listPayment.get((Integer) v.getTag()).get("product_title");
			    ProfilePoints_Gift.strCouponText = listPayment.get((Integer) v.getTag()).get("coupon_text");
			    Log.d("Product id", ProfilePoints_Gift.strProductID);
			    Drawer_MyPCP actDrawer=(Drawer_MyPCP)activityobj;
				actDrawer.getFragment(new ProfilePoints_Gift(), -1);
		      }
		    });
			
		    return convertView;
		  }


		  LayoutInflater inflater;  
		  /**
		   * Returns the first ten characters of str, or str unchanged when it is shorter. For
		   * example, "abcdefghijkl" gives "abcdefghij" and "abc" stays "abc"; a null str throws.
		   */
		  public String  getCharForm_Sring(String str)
		  {
			  String strInput=str;

			  	if (strInput.length() >= 10) {
				    strInput = strInput.substring(0, 10);
			  	} 
			  
			return strInput;  
		  }

		}

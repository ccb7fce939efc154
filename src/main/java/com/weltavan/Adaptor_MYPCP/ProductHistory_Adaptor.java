/*
 * Turns a list of string maps, one per purchased product, into list rows that show the title, plan
 * term, purchase date and price. getView inflates the row layout only when no recycled view is
 * passed in. It caches the row's child views in a holder stored as the view's tag, then fills them
 * from the map at that position. The constructor sets the inflater that getView uses.
 */
package com.weltavan.Adaptor_MYPCP;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.weltavan.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductHistory_Adaptor  extends BaseAdapter
{

	  /**
	   * Each map is one row, read by the keys product_title, Plan_Month, Plan_Mileage, PaymentDate
	   * and CustomerPrice, and getCount returns its size.
	   */
	  ArrayList<HashMap<String, String>>listPayment;
	  FragmentActivity activityobj;
	  /**
	   * Caches a row's child views so recycled rows skip the findViewById lookups.
	   */
	  private class ViewHolder
	  {
		    TextView tvTitle, tvMonth_Mile, tvDate, tvPrice;
		    Button btnViewContract;
		  }
		  public ProductHistory_Adaptor(FragmentActivity activity, ArrayList<HashMap<String, String>> list)
		  {
		    activityobj = activity;
		    listPayment = list;
		    inflater = (LayoutInflater) activityobj
		      .getSystemService(activityobj.LAYOUT_INFLATER_SERVICE);
		  }

		  public int getCount() {
			    return listPayment.size();
			  }

			  public Object getItem(int position) {
			    return position;
			  }

			  public long getItemId(int position) {
			    return position;
			  }

			  @Override
			  public View getView(int position, View convertView, ViewGroup parent)
			  {
			    ViewHolder holder = null;
			    // A recycled view already carries its holder in its tag from the pass that
			    // inflated it.
			    if (convertView == null)
			    {
			      convertView = inflater.inflate(R.layout.product_history_layout,
			          null);
			      holder = new ViewHolder();

			      holder.tvTitle = (TextView) convertView.findViewById(R.id.tvProductHist_Title);
			      holder.tvMonth_Mile = (TextView) convertView.findViewById(R.id.tvProductHist_Month_Mile);
			      holder.tvDate= (TextView) convertView.findViewById(R.id.tvProductHist_date);
			      holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_ProductHist_Price);
			      holder.btnViewContract = (Button) convertView.findViewById(R.id.btnViewContract);
			      convertView.setTag(holder);
			    }
			    else
			    {
			      holder = (ViewHolder) convertView.getTag();
			    }

			      String price;
			    HashMap<String, String> list_items = listPayment.get(position);
			    holder.tvTitle.setText(list_items.get("product_title"));
			    // For example, Plan_Month 36 and Plan_Mileage 36000 give "36 Months/36000 Miles".
			    holder.tvMonth_Mile.setText(list_items.get("Plan_Month")+" Months/"+list_items.get("Plan_Mileage")+" Miles");
			    holder.tvDate.setText("Purchased: "+list_items.get("PaymentDate"));
			    price=list_items.get("CustomerPrice");
			    // A non-numeric price string leaves the label as "Price: " with no amount.
			    try {
			      holder.tvPrice.setText("Price: $"+twoValueFormat(Double.parseDouble(price)));
			    } catch (NumberFormatException e) {
			      holder.tvPrice.setText("Price: ");
			    }
				// This is set again on every bind because a recycled button would otherwise keep
				// the position of its previous row.
				holder.btnViewContract.setTag(position);
				holder.btnViewContract.setOnClickListener(new View.OnClickListener()
				{
				  @Override
				  public void onClick(View v)
				  {
				    int postion=(Integer) v.getTag();
				    
			      }
			    });
			    

			    return convertView;
			  }
			  private String twoValueFormat(double amount){
			    	// Rounds to two decimals using the default locale, so 1234.5 becomes
			    	// "1234.50".
			    	return String.format("%.2f", amount);
			    }

			  LayoutInflater inflater;
}

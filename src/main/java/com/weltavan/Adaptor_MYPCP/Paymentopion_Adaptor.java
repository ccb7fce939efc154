/*
 * Binds saved payment-card rows (maps of strings) to reused row views that show the card type and
 * number, the holder name and the expiry. Each row's edit and delete buttons carry the row
 * position in their tag. On a click the adapter reads the tapped row again from listPayment and
 * hands its values to a new PaymentOptions instance. The edit button opens the edit dialog with
 * card and billing details, and the delete button opens the delete dialog with the position and
 * credit_card_id.
 */
package com.weltavan.Adaptor_MYPCP;

import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.weltavan.Profile_MYPCP.PaymentOptions;
import com.weltavan.R;

import java.util.ArrayList;
import java.util.HashMap;

public class Paymentopion_Adaptor extends BaseAdapter
{

	  /**
	   * Each map holds card_type, card_no, card_name, expiry_date, credit_card_id, actual_card_no
	   * and ccv2, plus the billing keys Company, Address, City, Zip, Phone, State and Country.
	   */
	  ArrayList<HashMap<String, String>>listPayment;
	  FragmentActivity activityobj;
	  /**
	   * Holds a row's three labels and two buttons in the row's tag so that recycled rows skip
	   * findViewById.
	   */
	  private class ViewHolder
	  {
		    TextView tvVisa, tvName, tvExpire;
		    Button btnEdit,btnDelete;
		  }
		  public Paymentopion_Adaptor(FragmentActivity activity, ArrayList<HashMap<String, String>> list)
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
			   * Returns the position rather than the card map; the click handlers read listPayment
			   * directly.
			   */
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
			    // The layout is inflated and a holder cached only when no recycled view is passed
			    // in; otherwise the cached holder is reused.
			    if (convertView == null)
			    {
			      convertView = inflater.inflate(R.layout.payment_option_layout,
			          null);
			      holder = new ViewHolder();

			      holder.tvVisa = (TextView) convertView.findViewById(R.id.tvPayment_Visa);
			      holder.tvName = (TextView) convertView.findViewById(R.id.tvPaymentCredit_Owner);
			      holder.tvExpire = (TextView) convertView.findViewById(R.id.tv_Payment_Expires);
			      holder.btnEdit = (Button) convertView.findViewById(R.id.btnPayment_Edit);
			      holder.btnDelete = (Button) convertView.findViewById(R.id.btnDelete);
			      convertView.setTag(holder);
			    }
			    else
			    {
			      holder = (ViewHolder) convertView.getTag();
			    }

			    String strTemp;

			    HashMap<String, String> list_items = listPayment.get(position);
			    strTemp=list_items.get("card_type");
			    String strTemp_1=list_items.get("card_no");
			    // Type and number are joined by one space, so type "Visa" with number "1111" shows
			    // "Visa 1111"; a missing key is concatenated as "null".
			    holder.tvVisa.setText(strTemp+" "+strTemp_1);
			    holder.tvName.setText(list_items.get("card_name"));
			    
			    String strDate=list_items.get("expiry_date");
			    holder.tvExpire.setText("Expires "+strDate);
			  
			    // Both buttons get the current position and fresh listeners on every bind, because
			    // recycled rows would otherwise act on the row they last displayed.
			    holder.btnEdit.setTag(position);
			    holder.btnDelete.setTag(position);
			    holder.btnEdit.setOnClickListener(new View.OnClickListener()
				{
				  @Override
				  public void onClick(View v)
				  {
				    String strPayment_Card_No, strPayment_Card_Name, strPayment_Card_Expiry_Date, strPayment_Card_Type, strPayment_Card_CCV2, strPayment_Actual_Card_No, strPayment_Credit_Card_Id;
				    int posision=(Integer) v.getTag();
				    Log.d("posion", posision+"");
				    
				    // Every value is looked up by the tag position at click time, so the data used
				    // is whatever listPayment holds at that index when the click happens. A
				    // position past the end throws IndexOutOfBoundsException.
				    strPayment_Card_Name=listPayment.get((Integer) v.getTag()).get("card_name");
				    strPayment_Card_No=listPayment.get((Integer) v.getTag()).get("card_no");
				    strPayment_Card_Type=listPayment.get((Integer) v.getTag()).get("card_type");
				    strPayment_Card_CCV2=listPayment.get((Integer) v.getTag()).get("ccv2");
				    strPayment_Actual_Card_No=listPayment.get((Integer) v.getTag()).get("actual_card_no");
				    strPayment_Card_Expiry_Date=listPayment.get((Integer) v.getTag()).get("expiry_date");
				    strPayment_Credit_Card_Id=listPayment.get((Integer) v.getTag()).get("credit_card_id");
				    Log.d("List", strPayment_Card_Expiry_Date);
				    
				    String strCompany= listPayment.get((Integer) v.getTag()).get("Company");
				    String strAddress=listPayment.get((Integer) v.getTag()).get("Address");
				    String strCity=listPayment.get((Integer) v.getTag()).get("City");
				    String strZipCode=listPayment.get((Integer) v.getTag()).get("Zip");
				    String strPhoneNo= listPayment.get((Integer) v.getTag()).get("Phone");
				    String strState=listPayment.get((Integer) v.getTag()).get("State");
				    String strCountry=listPayment.get((Integer) v.getTag()).get("Country");
				    
				    // The argument order must match buyDialogue's parameters: name, displayed
				    // number, type, actual number, expiry, card id, position, then the seven
				    // billing fields.
				    new PaymentOptions().buyDialogue(activityobj, strPayment_Card_Name, strPayment_Card_No, strPayment_Card_Type, strPayment_Actual_Card_No, strPayment_Card_Expiry_Date, strPayment_Credit_Card_Id, posision,strCompany,strAddress,strCity,strZipCode,strPhoneNo,strState,strCountry);
			      }
			    });
			    
			    holder.btnDelete.setOnClickListener(new View.OnClickListener()
				{
				  @Override
				  public void onClick(View v)
				  {
					  // The row's credit_card_id is passed to dilague_Delete along with the
					  // position and the activity.
					  String nonce = listPayment.get((Integer) v.getTag()).get("credit_card_id");
					  new PaymentOptions().dilague_Delete((Integer) v.getTag(), activityobj, nonce);
					  
			      }
			    });
			    
			    return convertView;
			  }


		  LayoutInflater inflater;
}

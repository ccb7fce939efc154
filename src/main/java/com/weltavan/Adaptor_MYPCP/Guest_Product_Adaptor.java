/*
 * Lists guest products with a title, a Picasso-loaded image, a More Info button and a Get Started
 * button, and each button is tagged with its row position. More Info passes the row's description
 * text to Guest_More_Products.notificationDialogue. Get Started copies the row's ids into static
 * fields of Guest_More_Products and writes its pricing, tax and option values to that class's
 * static sharedPreferences. It commits them and then opens Ancillary_Coverages_Email through the
 * Drawer_MyPCP host activity. The map keys used here are constants of Guest_More_Products.
 */
package com.weltavan.Adaptor_MYPCP;

import android.app.Activity;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltavan.Ancillary_Coverages.Ancillary_Coverages_Email;
import com.weltavan.Guest_Role.Guest_More_Products;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class Guest_Product_Adaptor extends BaseAdapter {

    FragmentActivity context;
    ArrayList<HashMap<String, String>> listShopingCard;
 
    LayoutInflater inflater;


    public Guest_Product_Adaptor(FragmentActivity context,
                                 ArrayList<HashMap<String, String>> listShopingCard) {
        this.context = context;
        this.listShopingCard = listShopingCard;

        this.inflater = (LayoutInflater) this.context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }


    private class ViewHolder {
        TextView tvtitle;
        Button btnMoreInfo, btnGuestGetStarted;
        ImageView imgfeature;


    }

    @Override
    public int getCount() {
        return listShopingCard.size();
    }

    @Override
    public Object getItem(int pos) {
        return pos;
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        // A new row is inflated and its views cached only when nothing can be recycled. Otherwise
        // the holder from the tag is reused, and title, image, tags and listeners are all rebound
        // below.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.guest_product_layout,
                    null);
            holder = new ViewHolder();

            holder.tvtitle = (TextView) convertView
                    .findViewById(R.id.tvGuestProduct_Title);
            holder.btnMoreInfo = (Button) convertView
                    .findViewById(R.id.btnGuestMoreInfo);
            holder.btnGuestGetStarted = (Button) convertView
                    .findViewById(R.id.btnGuestGetStarted);

            holder.imgfeature = (ImageView) convertView
                    .findViewById(R.id.imgGuestProduct);


            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HashMap<String, String> map = listShopingCard.get(pos);
        holder.tvtitle.setText(map.get(Guest_More_Products.Product_TITLE));
        // The shop_icon drawable shows until Picasso loads the image from the row's Product_IMAGE
        // value.
        Picasso.with(context).load(map.get(Guest_More_Products.Product_IMAGE)).placeholder(R.drawable.shop_icon).into(holder.imgfeature);

        // The click handlers read this tag to find the tapped row, so it must be updated on every
        // bind of a recycled view.
        holder.btnMoreInfo.setTag(pos);
        holder.btnMoreInfo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // A new Guest_More_Products instance is created only to call notificationDialogue
                // with this activity and the row's description.
                new Guest_More_Products().notificationDialogue(context, listShopingCard.get((Integer) v
                        .getTag()).get(Guest_More_Products.Product_DESC));
            }
        });


        holder.btnGuestGetStarted.setTag(pos);
        holder.btnGuestGetStarted.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // API_DealerID and ProductID_Scan are static, so the last row tapped overwrites
                // them for every reader. The product id is also stored in preferences below.
                Guest_More_Products.API_DealerID = listShopingCard.get((Integer) v
                        .getTag()).get(Guest_More_Products.Product_ApiDealerID);
                Guest_More_Products.ProductID_Scan = listShopingCard.get((Integer) v
                        .getTag()).get(Guest_More_Products.Product_ID);

                // This uses the static sharedPreferences of Guest_More_Products, which must
                // already be set, or edit() throws NullPointerException. Each value is stored
                // under the same key it has in the row map, so a key missing from the map is
                // written as null.
                SharedPreferences.Editor editor = Guest_More_Products.sharedPreferences.edit();
                editor.putString(Guest_More_Products.Product_INTERSET_RATE, listShopingCard.get((Integer) v
                        .getTag()).get(Guest_More_Products.Product_INTERSET_RATE));
                editor.putString(Guest_More_Products.Product_MONTH_INTERVAL, listShopingCard.get((Integer) v
                        .getTag()).get(Guest_More_Products.Product_MONTH_INTERVAL));
                editor.putString(Guest_More_Products.Product_LOW_PERCENTAGE, listShopingCard.get((Integer) v
                        .getTag()).get(Guest_More_Products.Product_LOW_PERCENTAGE));
                editor.putString(Guest_More_Products.Product_HIGH_PERCENTAGE, listShopingCard.get((Integer) v
                        .getTag()).get(Guest_More_Products.Product_HIGH_PERCENTAGE));
                editor.putString(Guest_More_Products.Product_TAX_TYPE, listShopingCard.get((Integer) v
                        .getTag()).get(Guest_More_Products.Product_TAX_TYPE));
                editor.putString(Guest_More_Products.Product_TAX_VALUE, listShopingCard.get((Integer) v
                        .getTag()).get(Guest_More_Products.Product_TAX_VALUE));
                editor.putString(Guest_More_Products.Product_EXTRA_TYPE, listShopingCard.get((Integer) v
                        .getTag()).get(Guest_More_Products.Product_EXTRA_TYPE));
                editor.putString(Guest_More_Products.Product_EXTRA_VALUE, listShopingCard.get((Integer) v
                        .getTag()).get(Guest_More_Products.Product_EXTRA_VALUE));

                // The dealer, payment, odometer and API values follow the same key-to-key copy.
                editor.putString(Guest_More_Products.Prodcut_DealerId, listShopingCard.get((Integer) v
                        .getTag()).get(Guest_More_Products.Prodcut_DealerId));
                editor.putString(Guest_More_Products.Prodcut_SPP_ENABLE_PAY, listShopingCard.get((Integer) v
                        .getTag()).get(Guest_More_Products.Prodcut_SPP_ENABLE_PAY));
                editor.putString(Guest_More_Products.Prodcut_ODOMETER, listShopingCard.get((Integer) v
                        .getTag()).get(Guest_More_Products.Prodcut_ODOMETER));
                editor.putString(Guest_More_Products.Prodcut_ENABLE_API, listShopingCard.get((Integer) v
                        .getTag()).get(Guest_More_Products.Prodcut_ENABLE_API));

                editor.putString(Guest_More_Products.Product_ENABLE_EP, listShopingCard.get((Integer) v
                        .getTag()).get(Guest_More_Products.Product_ENABLE_EP));
                editor.putString(Guest_More_Products.Product_ID, listShopingCard.get((Integer) v
                        .getTag()).get(Guest_More_Products.Product_ID));
                // These two values are fixed and are written on every Get Started tap, whatever
                // the row.
                editor.putString("guest_checkbox_Option", "nocheckBox");
                editor.putBoolean(Guest_More_Products.IsBack, false);

                // commit writes synchronously, so all values are stored before the fragment switch
                // below.
                editor.commit();


                // The dealer id is logged, and then the context is cast to Drawer_MyPCP. Any other
                // host activity would throw ClassCastException.
                Log.d("apidelaerid",Guest_More_Products.API_DealerID);
                ((Drawer_MyPCP) context).getFragment(new Ancillary_Coverages_Email(), -1);

            }
        });


        return convertView;

    }
}

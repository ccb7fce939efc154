/*
 * Binds a list of gifted-service records, each a string map, to rows that show the recipient email
 * and a detail button. getView reuses row views through a ViewHolder kept in the view tag, and it
 * stores the row position in the button's tag. A tap on the button copies that row's fields, the
 * shared preferences, the whole list and the position into static fields of GiftedServices, then
 * opens that class's dialog. Those static fields are the only channel between this adapter and the
 * dialog.
 */
package com.weltavan.Adaptor_MYPCP;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.weltavan.R;
import com.weltavan.Service_Schedule.GiftedServices;

import java.util.ArrayList;
import java.util.HashMap;

public class GiftedServices_Adaptor extends BaseAdapter {

    FragmentActivity context;
    ArrayList<HashMap<String, String>> listGiftedServices;
    LayoutInflater inflater;
    SharedPreferences sharedPreferences;

    /**
     * Preferences come from the private "my_prefs" file, and this same instance is handed to
     * GiftedServices on every detail tap.
     */
    public GiftedServices_Adaptor(FragmentActivity context,
                                  ArrayList<HashMap<String, String>> listGiftedServices) {
        this.context = context;
        this.listGiftedServices = listGiftedServices;
        this.sharedPreferences = this.context.getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        this.inflater = (LayoutInflater) this.context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    public class ViewHolder {
        TextView tvEmail;
        Button btnGiftDetail;
    }

    @Override
    public int getCount() {
        return listGiftedServices.size();
    }

    /**
     * Returns the boxed position, not the row map, so callers that need the data must index
     * listGiftedServices themselves.
     */
    @Override
    public Object getItem(int arg0) {
        return arg0;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;
        // A null convertView means there is no row to recycle, so a new one is inflated and its
        // child views are cached in a holder. Otherwise the holder from the tag is reused, and
        // every value below is overwritten.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.gifted_services_layout,
                    null);
            viewHolder = new ViewHolder();

            viewHolder.tvEmail = (TextView) convertView
                    .findViewById(R.id.tvGiftedEmail);
            viewHolder.btnGiftDetail = (Button) convertView
                    .findViewById(R.id.btnGift_Detail);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }

        HashMap<String, String> map = listGiftedServices.get(position);
        viewHolder.tvEmail.setText(map.get("GiftedTo_Email"));
        viewHolder.btnGiftDetail.setTag(position);
        // A new listener is set on every bind and replaces the one left from the row's earlier
        // position, while the tag set above keeps the index current.
        viewHolder.btnGiftDetail.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button is disabled before anything else, so further taps on it do nothing
                // until it is enabled again. The same button is then passed to the dialog call.
                viewHolder.btnGiftDetail.setEnabled(false);
                GiftedServices.strEmail = listGiftedServices.get((Integer) v.getTag()).get("GiftedTo_Email");
                GiftedServices.strContarctNo = listGiftedServices.get((Integer) v.getTag()).get("GiftedTo_ContractNo");
                GiftedServices.strIsContract = listGiftedServices.get((Integer) v.getTag()).get("isContract");
                GiftedServices.sharedPreferences = sharedPreferences;
                new GiftedServices().dialogueGiftedServices(context, viewHolder.btnGiftDetail);
                // The list and the position are assigned only after dialogueGiftedServices has
                // returned.
                GiftedServices.listGiftedServices = listGiftedServices;
                GiftedServices.intRemoveRollback_Item = position;

            }
        });

        return convertView;

    }
}

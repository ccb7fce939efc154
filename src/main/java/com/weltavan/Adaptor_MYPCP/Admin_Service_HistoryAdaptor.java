/*
 * Shows a list of service-history records for the admin redeem screen, one row per
 * AdminSer_History entry, and turns each row's two icons into actions on Admin_Redeem. getView
 * fills a row from the list entry at its position and formats the stored seconds timestamp through
 * getDate. Revoke copies the row's coupon ID, contract ID and position into static fields of
 * Admin_Redeem and starts the "revoke_service" request. Edit copies the record into Admin_Redeem's
 * static form widgets and fields, so that screen switches to its edit layout.
 */
package com.weltavan.Adaptor_MYPCP;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltavan.AdminMyPCP.Admin_Redeem;
import com.weltavan.MVP_Pattern.AdminSer_History;
import com.weltavan.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Admin_Service_HistoryAdaptor extends BaseAdapter {

    LayoutInflater inflater;
    ArrayList<AdminSer_History> arr_History;
    FragmentActivity context;
    SharedPreferences sharedPreferences;

    public Admin_Service_HistoryAdaptor(FragmentActivity context, ArrayList<AdminSer_History> arr_History, SharedPreferences preferences) {
        this.context = context;
        this.arr_History = arr_History;
        // These preferences are what the revoke action later passes to Admin_Redeem.
        sharedPreferences = context.getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        inflater = (LayoutInflater) this.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return arr_History.size();
    }

    /**
     * Returns the position itself, boxed, not the record; the click handlers read row data from
     * arr_History directly.
     */
    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int parentPosition, View view, ViewGroup viewGroup) {
        final ViewOwner viewOwner;

        // Inflating and looking up child views happens only when the ListView offers no recycled
        // row. A recycled row carries its ViewOwner in its tag, so findViewById is not repeated.
        if (view == null) {
            view = inflater.inflate(R.layout.admin_service_history_layout, null);
            viewOwner = new ViewOwner();
            viewOwner.tvtitle = (TextView) view.findViewById(R.id.tvAdminhist_title);
            viewOwner.tvMileage = (TextView) view.findViewById(R.id.tvAdminMileageHistory);
            viewOwner.tvRo = (TextView) view.findViewById(R.id.tvAdminRo);
            viewOwner.tvDate = (TextView) view.findViewById(R.id.tvAdmin_SerHist_Date);
            viewOwner.tvVehicle = (TextView) view.findViewById(R.id.tvADminVehilceSerHist);
            viewOwner.imgEdit = (ImageView) view.findViewById(R.id.imgAdminSer_Edit);
            viewOwner.imgRevoke = (ImageView) view.findViewById(R.id.imgAdminSer_Revoke);
            view.setTag(viewOwner);
        } else {
            viewOwner = (ViewOwner) view.getTag();
        }

        // Every text is set again on each call, because a recycled row still shows the previous
        // record until overwritten.
        AdminSer_History adminSer_History = arr_History.get(parentPosition);
        viewOwner.tvtitle.setText(adminSer_History.getTitle_Service());
        viewOwner.tvMileage.setText(adminSer_History.getMileage());
        viewOwner.tvRo.setText(adminSer_History.getRO_Service());
        // The date string must hold whole seconds since the epoch. An empty or non-numeric value
        // makes Long.parseLong throw NumberFormatException, and the row fails to draw.
        viewOwner.tvDate.setText(getDate(Long.parseLong(adminSer_History.getDate())));
        viewOwner.tvVehicle.setText(adminSer_History.getVehicle());


        // The position is stored in the icon's tag and read back at click time, so the handler
        // always looks up the record the row currently shows.
        viewOwner.imgRevoke.setTag(parentPosition);
        viewOwner.imgRevoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row's IDs and position are handed over through static fields of Admin_Redeem
                // before a new Admin_Redeem instance starts the revoke request with these
                // preferences and the activity.
                Admin_Redeem.strCoupenID_Hist = arr_History.get((Integer) view.getTag()).getCoupenID();
                Admin_Redeem.strContractID_Hist = arr_History.get((Integer) view.getTag()).getContractID();
                Admin_Redeem.intSer_Hist_Pos = (int) view.getTag();

                new Admin_Redeem().services_Webservices("revoke_service", sharedPreferences, context);
            }
        });

        viewOwner.imgEdit.setTag(parentPosition);
        viewOwner.imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The upsell field loses focus and is then asked for focus again through
                // Admin_Redeem. After that the redeem button is hidden, the edit layout is shown,
                // and the visible fields are filled from the tapped record.
                Admin_Redeem.etUpsell.clearFocus();
                new Admin_Redeem().requestFocus(Admin_Redeem.etUpsell, context);
                Admin_Redeem.btnRedeem.setVisibility(View.GONE);
                Admin_Redeem.layoutEdit.setVisibility(View.VISIBLE);
                Admin_Redeem.etLAtes_Mileage.setText(arr_History.get((int) view.getTag()).getMileage());
                Admin_Redeem.et_RoNumber.setText(arr_History.get((int) view.getTag()).getRO_Service());
                Admin_Redeem.etUpsell.setText(arr_History.get((int) view.getTag()).getUpSell_Amount());
                Admin_Redeem.tvDateService.setText(getDate(Long.parseLong(arr_History.get((int) view.getTag()).getDate())));
                // The remaining contract values have no widget of their own and go only into
                // Admin_Redeem's static fields.
                Admin_Redeem.strCoupenID_Hist = arr_History.get((Integer) view.getTag()).getCoupenID();
                Admin_Redeem.strREcentMileage_Hist = arr_History.get((Integer) view.getTag()).getRecentMileage();
                Admin_Redeem.strContractID_Hist = arr_History.get((Integer) view.getTag()).getContractID();
                Admin_Redeem.strLatestRedeem_Hist = arr_History.get((Integer) view.getTag()).getLatestRedeem();
                Admin_Redeem.strOrignalDate = arr_History.get((Integer) view.getTag()).getOrignalDate();
                Admin_Redeem.strValidate_Hist = arr_History.get((Integer) view.getTag()).getValidateDate();
                Admin_Redeem.strValidateMIleage_Hist = arr_History.get((Integer) view.getTag()).getValidateMileage();
                Admin_Redeem.strIsPerpetualPlan_hist = arr_History.get((Integer) view.getTag()).getisPerpetualPlan();
                Admin_Redeem.strStopDay_Hist = arr_History.get((Integer) view.getTag()).getContractStopDay();
                Admin_Redeem.strStopMileage_Hist = arr_History.get((Integer) view.getTag()).getContractStopMileage();
                Admin_Redeem.strServiceTYpe_Hist = arr_History.get((Integer) view.getTag()).getContractServiceType();
                Admin_Redeem.strDisplayOrder_Hist = arr_History.get((Integer) view.getTag()).getDisplayOrder();


            }
        });

        return view;
    }

    /**
     * Multiplies the seconds by 1000 to get the milliseconds Date expects, then formats the result
     * as day-month-year with dashes in the default locale and time zone. For example 86400 becomes
     * 86400000 ms, one day after the epoch.
     */
    private String getDate(long timeStamp) {

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MILLISECOND, TimeZone.getDefault().getOffset(calendar.getTimeInMillis()));
        DateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        Date netDate = (new Date(timeStamp * 1000L));
        return sdf.format(netDate);
    }

    /**
     * Caches a row's child views in the row's tag so getView can rebind them directly.
     */
    private class ViewOwner {
        TextView tvtitle, tvMileage, tvRo, tvDate, tvVehicle;
        ImageView imgEdit, imgRevoke;
    }
}

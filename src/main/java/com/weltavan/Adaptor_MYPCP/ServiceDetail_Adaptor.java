/*
 * Binds each ServiceModel to a row showing total, used and unused counts, a title, a
 * Picasso-loaded image and a progress bar of used against total, plus gift and detail buttons.
 * Tapping gift toggles the model's checked flag and a parallel isSelected array, read by callers
 * through isGetFlags, unless subscription status or service limits stop it with a toast. Tapping
 * detail copies the row's service and coupon IDs into static fields of Services_Detail_PCP before
 * opening its notification dialogue. The hosting activity must be a Drawer_MyPCP, since the gift
 * handler casts the context to it.
 */
package com.weltavan.Adaptor_MYPCP;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.R;
import com.weltavan.Service_Schedule.ServiceModel;
import com.weltavan.Service_Schedule.Services_Detail_PCP;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;

public class ServiceDetail_Adaptor extends BaseAdapter
{
    FragmentActivity context;
    ArrayList<ServiceModel> arrayList;
    /**
     * Static, so one list is shared by all instances; each constructor call replaces it with a new
     * empty list.
     */
    public static ArrayList<HashMap<String, String>> arrMapList;
    LayoutInflater inflater;
    private WebView webView;
    private AlertDialog builder;
    private int progress_Status = 0;
    private Handler handler = new Handler();
    String strSelctionID ="";
    String[] strArrays = {""};
    /**
     * Sized from the list at construction and indexed by row position; the list must not grow past
     * that size while this adapter is in use.
     */
    boolean isSelected[];

    int usedService;

    public ServiceDetail_Adaptor(FragmentActivity activity, ArrayList<ServiceModel> arrayList) {

        this.context = activity;
        this.arrayList = arrayList;
        arrMapList = new ArrayList<>();
        isSelected = new boolean[this.arrayList.size()];
        this.inflater = (LayoutInflater)ServiceDetail_Adaptor.this.context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return arrayList.size();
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
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final ViewHolder view;

        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.services__detail_layout, null);
            view = new ViewHolder();

            view.tvService_Count = (TextView) convertView.findViewById(R.id.tv_Service_Total);
            view.tvServiceTotal = (TextView) convertView.findViewById(R.id.tv_Service_Remain_Total);
            view.tvUsedService = (TextView) convertView.findViewById(R.id.tv_ServiceUse);
            view.tvTitle = (TextView) convertView.findViewById(R.id.tv_Service_Detail);
            view.imgService = (ImageView) convertView.findViewById(R.id.img_ServicesDetail);
            view.pbLayout = (ProgressBar) convertView.findViewById(R.id.pb_Service_Layout);

            view.btngift = (Button) convertView.findViewById(R.id.btn_Gift);
            view.btnDetail = (Button) convertView.findViewById(R.id.btnDetail_Service);

            convertView.setTag(view);
        }
        else {
            view = (ViewHolder) convertView.getTag();
        }


        ServiceModel model = arrayList.get(position);

        view.tvService_Count.setText(model.getTotalService());
        view.tvServiceTotal.setText(model.getUnUsedService()); //unusedService
        view.tvUsedService.setText(model.getUsedService());
        view.tvTitle.setText(model.getTitleService());
        usedService=Integer.parseInt(model.getUsedService());
        Picasso.with(context)
                .load(model.getImageService())
                .placeholder(R.drawable.ico_cattle)
                .into(view.imgService);

        // Counts arrive as strings and are parsed here, so each must be a plain decimal integer or
        // parseInt throws NumberFormatException; total "10" and used "4" give a bar 4/10 full.
        view.pbLayout.setMax(Integer.parseInt(model.getTotalService()));
        view.pbLayout.setProgress(Integer.parseInt(model.getUsedService()));

        // The background is set on every bind from the model's checked flag, because a recycled
        // row still carries the previous row's background.
        if (model.getChecked()) {
            view.btngift.setBackgroundResource(R.drawable.btnprsd);
        } else {
            view.btngift.setBackgroundResource(R.drawable.gift_blue_border);
        }
        // The gift button shows only when the gray-out value is exactly "0"; below, the detail
        // button shows only when the coupon-detail value is exactly "1".
        if (model.getGrayOutService().equals("0")){
            view.btngift.setVisibility(Button.VISIBLE);
        }else {
            view.btngift.setVisibility(Button.GONE);
        }
        if(model.getCoupenDetail().equals("1")){
            view.btnDetail.setVisibility(View.VISIBLE);
        }
        else{
            view.btnDetail.setVisibility(View.GONE);
        }

        // Service type "4" overrides the counts bound above: total shows the locale's infinity
        // symbol, the used field is hidden, the remaining field shows the used count, and the bar
        // is forced full with max 1 and progress 1.
        if (model.getService_type().equals("4")){
            view.tvService_Count.setText(DecimalFormatSymbols.getInstance().getInfinity());
            view.tvUsedService.setVisibility(View.INVISIBLE);
            view.tvServiceTotal.setText(model.getUsedService());
            view.pbLayout.setMax(1);
            view.pbLayout.setProgress(1);
        }

        // Inside the click handlers the position is read back from this tag, tying each click to
        // the row the view is currently bound to.
        view.btngift.setTag(position);
        view.btngift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Checks run in order and the first match wins: status "A" shows the cancellation
                // text, then an expired or cancelled flag on the activity shows its expiry
                // message, then type "4" refuses gifting, then a fully used service stops; only
                // otherwise does the toggle happen.
                if (Services_Detail_PCP.strStatus.equalsIgnoreCase("A")){
                    Toast.makeText(context,Services_Detail_PCP.strSubscriptCancel,Toast.LENGTH_LONG).show();
                }
                else if(((Drawer_MyPCP) context).expired==1 || ((Drawer_MyPCP) context).cancelled==1){
                    Toast.makeText(context,"" + ((Drawer_MyPCP) context).strExpiresMsg,Toast.LENGTH_LONG).show();
                }

                else {
                    if (arrayList.get((Integer) v.getTag()).getService_type().equals("4")) {
                        Toast.makeText(context, "You cannot gift this service", Toast.LENGTH_LONG).show();
                    } else {
                        // Compared as strings, so used "3" and total "3" match and return before
                        // toggling.
                        if (arrayList.get((Integer) v.getTag()).getUsedService().equals(arrayList.get((Integer) v.getTag()).getTotalService())) {
                            try {
                                Toast.makeText(context, "All services have been used.", Toast.LENGTH_LONG).show();
                                return;
                            } catch (NullPointerException x) {

                            }
                        }


                    /*THIS LINE CHANGES THE VALUE OF STATE*/
                        isSelected[position] = !isSelected[position];

                        // The model's checked flag drives the background on later binds, while
                        // isSelected is what isGetFlags hands out; both flip together here.
                        if (arrayList.get((Integer) v.getTag()).getChecked()) {
                            arrayList.get((Integer) v.getTag()).setChecked(false);
                            view.btngift.setBackgroundResource(R.drawable.gift_blue_border);
                        } else {
                            view.btngift.setBackgroundResource(R.drawable.btnprsd);
                            arrayList.get((Integer) v.getTag()).setChecked(true);
                        }


                    }

                }
            }
        });

        view.btnDetail.setTag(position);
        view.btnDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The IDs go into static fields before notificationDialogue is called on a fresh
                // instance, since none are passed to it directly.
                Services_Detail_PCP.strServiceID = arrayList.get((Integer) v.getTag()).getServiceID();
                Services_Detail_PCP.strCoupenID = arrayList.get((Integer) v.getTag()).getCoupenID();

                Services_Detail_PCP services_detail_pcp = new Services_Detail_PCP();
                services_detail_pcp.notificationDialogue(context);

            }
        });
        return convertView;
    }

    /**
     * Returns the live array, so callers see later toggles.
     */
    public boolean[] isGetFlags() {
        return this.isSelected;
    }

    // for item views
    private class ViewHolder {
        TextView tvService_Count, tvServiceTotal, tvTitle, tvUsedService;
        Button btngift,btnDetail;
        ImageView imgService;
        ProgressBar pbLayout;
    }

}

/*
 * Binds a list of AdminRemainSer_Model rows to redeem-service list items and lets an admin move
 * one service per row between used and available. getView fills each recycled row through a
 * ViewHolder. It then sets button enablement from the shared preferences "Status" and role id, the
 * static flags on Admin_Redeem, and the row's gray-out value. The add and minus buttons change the
 * model in place through addMinus_Service: they flip getADD_Minus, move Total_Service by one and
 * toggle the row's entry in arrHiddenService, which isAddMinusServices hands out. In status "M"
 * with expiry clicked, a minus first goes through a mileage check and a confirmation dialog.
 */
package com.weltavan.Adaptor_MYPCP;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltavan.AdminMyPCP.AdminRemainSer_Model;
import com.weltavan.AdminMyPCP.Admin_Redeem;
import com.weltavan.R;

import java.util.ArrayList;

public class AdminRemaining_ServicesAdaptor extends BaseAdapter {
    /**
     * Backing list, held by reference; the click handlers and the dialog edit its models directly,
     * so whoever passed the list sees the changes.
     */
    ArrayList<AdminRemainSer_Model> list_AdminRedeem;
    FragmentActivity context;
    LayoutInflater inflater;
    AdminRemainSer_Model adminRemainSerModel;
    /**
     * One flag per row, sized once from the list length at construction; each accepted add or
     * minus flips the row's flag, so true means the row has changed an odd number of times.
     */
    boolean[] arrHiddenService;
    /**
     * Last position bound by getView; the dialog only logs it and uses the button tag to find its
     * row.
     */
    int position;
    SharedPreferences sharedPreferences;
    public AdminRemaining_ServicesAdaptor(FragmentActivity context, ArrayList<AdminRemainSer_Model> list_AdminRedeem) {
        this.context=context;
        this.list_AdminRedeem = list_AdminRedeem;
        this.arrHiddenService = new boolean[this.list_AdminRedeem.size()];
        // The "Status" and "user_cizacl_role_id" values are read from this store on every bind and
        // every minus click.
        this.sharedPreferences = context.getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        this.inflater=(LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public int getCount() {
        return this.list_AdminRedeem.size();
    }

    /**
     * Returns the index itself rather than the model.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View view, ViewGroup parent) {
       this.position = position;

        final ViewHolder holder;
        // Only a new view is inflated and has its children looked up; a recycled view reuses the
        // holder stored in its tag.
        if (view==null){
            view= inflater.inflate(R.layout.admin_remaing_service_layout,null);
            holder=new ViewHolder();
            holder.tvtitle=(TextView)view.findViewById(R.id.tvAdminTitle);
            holder.tvTotlaService=(TextView)view.findViewById(R.id.tvAdminTotlaService);
            holder.tvUsedService=(TextView)view.findViewById(R.id.tvAdminUsed);
            holder.tvPrice=(TextView)view.findViewById(R.id.tvAdminPrice);
            holder.imgbtnAdd=(ImageButton)view.findViewById(R.id.imgBtnAdminAdd);
            holder.imgBtnMinus=(ImageButton) view.findViewById(R.id.imgBtnAdminMinus);
            holder.imgDetail=(ImageButton) view.findViewById(R.id.imgbtnAdminDetail);
            holder.imgServiceType=(ImageView)view.findViewById(R.id.imgAdminRemaintype);
            holder.layoutRedeem=(LinearLayout)view.findViewById(R.id.layout_AdminRedeemService);
            view.setTag(holder);

        }else holder=(ViewHolder)view.getTag();
          adminRemainSerModel = list_AdminRedeem.get(position);
        holder.tvtitle.setText(adminRemainSerModel.getCoupen_Title());
        holder.tvTotlaService.setText(adminRemainSerModel.getTotal_Service());
        // Used count shows "0" when getADD_Minus is true (the service is back in the total) and
        // "1" when it is false.
        holder.tvUsedService.setText(adminRemainSerModel.getADD_Minus() ? "0" : "1");
        holder.tvPrice.setText("$"+adminRemainSerModel.getCoupenValue());
        imgStatus(holder.imgServiceType,adminRemainSerModel.getService_Type());

        // Sets enablement from the status first; grayOutService runs afterwards and its result
        // replaces this one.
        cancelled_Expired_Click(sharedPreferences.getString("Status",null),
                adminRemainSerModel.getService_Type(),
                holder.imgbtnAdd,holder.imgBtnMinus,adminRemainSerModel.getADD_Minus(),holder);

       grayOutService(adminRemainSerModel.getGrayOutService(), holder.imgbtnAdd, holder.imgBtnMinus,holder.layoutRedeem);

        // The row index is stored on the button because the view is recycled; the handler reads
        // the tag to reach the current row's model.
        holder.imgbtnAdd.setTag(position);

        holder.imgbtnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Add only acts when the service is counted as used; passing -1 makes
                    // addMinus_Service raise the total by one, e.g. "3" becomes 4, and show "0"
                    // used.
                    if (list_AdminRedeem.get((int) v.getTag()).getADD_Minus() == false) {
                        addMinus_Service(holder, v, true, "0", -1);
                        arrHiddenService[position] = !arrHiddenService[position];
                    }
                }catch (IndexOutOfBoundsException exception){
                    return;
                }


           }
        });
        holder.imgBtnMinus.setTag(position);
        holder.imgBtnMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                // In status "M", minus either goes through the mileage check when expiry was
                // clicked, or, without it, is allowed only for type "4" rows when the role id is
                // "1" and unlimited services is "1".
                if (sharedPreferences.getString("Status", null).equals("M")){
                    if (Admin_Redeem.strExpired_IsClick.equals("1")) {

                        // The dialog, not this call, applies the change, so the model is left
                        // untouched until the user confirms.
                        checkLatest_Mileage(list_AdminRedeem.get((int) v.getTag()).getADD_Minus(), holder, (Integer) v.getTag());
                    }else if (Admin_Redeem.strExpired_IsClick.equals("0") &&
                            list_AdminRedeem.get((int) v.getTag()).getService_Type().equals("4") && sharedPreferences.getString("user_cizacl_role_id", null).equals("1") && Admin_Redeem.strUnlimitedServices.equals("1")) {

                        if (list_AdminRedeem.get((int) v.getTag()).getADD_Minus() == true) {
                            addMinus_Service(holder, v, false, "1", 1);
                            arrHiddenService[position] = !arrHiddenService[position];
                        }
                    }
                }else {
                    // For any other status, minus only reverses a prior add: the total drops by
                    // one and used shows "1".
                    if (list_AdminRedeem.get((int)v.getTag()).getADD_Minus()==true){
                        addMinus_Service(holder,v,false,"1",1);
                        arrHiddenService[position] = !arrHiddenService[position];
                    }
                }
                }catch (IndexOutOfBoundsException exception){
                    return;
                }


            }
        });

        return view;
    }

    /**
     * A value of "1" disables both buttons and grays the row; any other value enables both and
     * restores white, so this call settles the final enabled state.
     */
    private void grayOutService(String grayOutService, ImageButton imgbtnAdd, ImageButton imgBtnMinus, LinearLayout layoutRedeem) {
        if (grayOutService.equals("1")){
            imgbtnAdd.setEnabled(false);
            imgBtnMinus.setEnabled(false);
            layoutRedeem.setBackgroundColor(ContextCompat.getColor(context,R.color.gray));
        }else {
            imgbtnAdd.setEnabled(true);
            imgBtnMinus.setEnabled(true);
            layoutRedeem.setBackgroundColor(ContextCompat.getColor(context,R.color.white));

        }
    }

    /**
     * Status "C" enables the buttons only for type "4" services when the role id is "1" and
     * unlimited services is "1". "M" also enables them when expiry was clicked. Any other status
     * enables both.
     */
    private void cancelled_Expired_Click(String status, String serviceType, ImageButton imgbtnAdd, ImageButton imgBtnMinus,boolean add_Minus,ViewHolder holder) {


        if (status.equals("C")){
            if (serviceType.equals("4") && sharedPreferences.getString("user_cizacl_role_id", null).equals("1")
                    && Admin_Redeem.strUnlimitedServices.equals("1")) {
                imgbtnAdd.setEnabled(true);
                imgBtnMinus.setEnabled(true);
            }else {
                imgbtnAdd.setEnabled(false);
                imgBtnMinus.setEnabled(false);
            }

        }else if (status.equals("M")){

            if (Admin_Redeem.strExpired_IsClick.equals("1")){
                imgbtnAdd.setEnabled(true);
                imgBtnMinus.setEnabled(true);

            }else if (Admin_Redeem.strExpired_IsClick.equals("0") && serviceType.equals("4") && sharedPreferences.getString("user_cizacl_role_id", null).equals("1")
                    && Admin_Redeem.strUnlimitedServices.equals("1")){
                imgbtnAdd.setEnabled(true);
                imgBtnMinus.setEnabled(true);
            }else {
                imgbtnAdd.setEnabled(false);
                imgBtnMinus.setEnabled(false);
            }
        }else{
            imgbtnAdd.setEnabled(true);
            imgBtnMinus.setEnabled(true);
        }

    }

    /**
     * Checks that the typed latest mileage is below the larger of the coupon mileage and the
     * recent mileage before asking for confirmation. Empty static values are written back as "0"
     * so parsing succeeds. Example: coupon "5000" and recent "7000" give 7000; typing 6500 opens
     * the dialog, while 7000 or more returns without any message.
     */
    private void checkLatest_Mileage(boolean minus, ViewHolder holder, Integer tag) {
        if (Admin_Redeem.strCoupenMileage.isEmpty())
            Admin_Redeem.strCoupenMileage="0";
        if (Admin_Redeem.strRecentMileage.isEmpty())
            Admin_Redeem.strRecentMileage ="0";
        if (Admin_Redeem.strValidityMileage.isEmpty())
            Admin_Redeem.strValidityMileage ="0";

        Long remaining_Mileage = Long.parseLong(Admin_Redeem.strCoupenMileage);
        Long Total_Mileage = Long.parseLong(Admin_Redeem.strRecentMileage );
        if (remaining_Mileage < Total_Mileage){
            remaining_Mileage = Total_Mileage;
        }

        // An empty field shows "Please type here" on the layout and stops here.
        if (!checkUserame(Admin_Redeem.etLAtes_Mileage, Admin_Redeem.ti_LatestReddm, "Please type here"))
            return;

        if (Long.parseLong(Admin_Redeem.etLAtes_Mileage.getText().toString()) >= remaining_Mileage){

            return;
        }

        dilague_Confirm("This is going to end your contract. Are you sure you want to continue ?",minus,holder,tag);

    }

    /**
     * Returns false and flags the layout when the trimmed text is empty; otherwise it clears the
     * error state and returns true.
     */
    private boolean checkUserame(EditText edittext, TextInputLayout input_layout,String tag){
        if (edittext.getText().toString().trim().isEmpty()){
            input_layout.setError(tag);
            requestFocus(edittext, context);
            return false;
        }else {
            input_layout.setErrorEnabled(false);
        }
        return true;
    }
    /**
     * Keeps the soft keyboard visible on the activity window, but only if the view accepted focus.
     */
    public void requestFocus(View view, FragmentActivity app_name) {
        if (view.requestFocus()) {
            app_name.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Builds a non-cancelable confirm dialog; Close only dismisses it, while Ok applies the minus
     * to the row at tag.
     */
    private void dilague_Confirm(String message, final boolean minus,final ViewHolder holder, final Integer tag) {
        Log.d("Pos", String.valueOf(position));
        AlertDialog.Builder builder= new AlertDialog.Builder(context,R.style.AppCompatAlertDialogStyle);
        builder.setMessage(message).setCancelable(false).setNegativeButton("Close",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {
                    // minus is the row's getADD_Minus value captured at click time. Only when it
                    // was true does Ok set it false, lower Total_Service by one, show "1" used and
                    // flip the row's flag.
                    if (minus == true) {
                        list_AdminRedeem.get(tag).setADD_Minus(false);
                        int remain_services = Integer.parseInt(list_AdminRedeem.get(tag).getTotal_Service()) - 1;
                        list_AdminRedeem.get(tag).setTotal_Service(String.valueOf(remain_services));
                        holder.tvTotlaService.setText("" + remain_services);
                        holder.tvUsedService.setText("1");
                        arrHiddenService[tag] = !arrHiddenService[tag];
                    }
                }catch (IndexOutOfBoundsException exoption){
                    return;
                }
            }
        });
        // A custom title view replaces the default dialog title.
        final View customTitle = context.getLayoutInflater().inflate(R.layout.dialogue_titleview, null);
        builder.setCustomTitle(customTitle);
        TextView tvTitle= (TextView) customTitle.findViewById(R.id.tvDialogueTitle);
        tvTitle.setText("Redeem Services");
        // The animation style is set on the host activity's window attributes before the dialog is
        // shown.
        context.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_slide;

        builder.show();

    }

    /**
     * Maps service type to a dot: "1" green, "2" yellow, "4" purple, any other value blue.
     */
    private void imgStatus( ImageView imageView, String serviceType) {
        if (serviceType.equals("1")) {
            imageView.setImageResource(R.drawable.circle_green);
        } else if (serviceType.equals("2")) {
            imageView.setImageResource(R.drawable.circle_yellow);

        } else if (serviceType.equals("4")) {
            imageView.setImageResource(R.drawable.purple_circle);
        } else imageView.setImageResource(R.drawable.circle_blue);
    }
    /**
     * Subtracts plus_minus from the parsed Total_Service, so -1 adds one and 1 removes one, then
     * writes the new count to both the model and the row. minus becomes the model's ADD_Minus and
     * service becomes the used text. A total that is not an integer string throws
     * NumberFormatException.
     */
    private void addMinus_Service(ViewHolder holder,View v,boolean minus,String service,int plus_minus){
        list_AdminRedeem.get((int)v.getTag()).setADD_Minus(minus);
        int remain_services = Integer.parseInt(list_AdminRedeem.get((int)v.getTag()).getTotal_Service())-plus_minus;
        list_AdminRedeem.get((int)v.getTag()).setTotal_Service(String.valueOf(remain_services));
        holder.tvTotlaService.setText(""+remain_services);
        holder.tvUsedService.setText(service);
    }
    /**
     * Returns the live flag array itself, so later clicks keep changing what the caller holds.
     */
    public boolean[] isAddMinusServices(){
        return arrHiddenService;
    }
    /**
     * Caches one row's child views so a recycled row skips the findViewById lookups.
     */
    private class ViewHolder{
        TextView tvtitle,tvTotlaService,tvUsedService,tvPrice;
        ImageButton imgbtnAdd,imgDetail,imgBtnMinus;
        ImageView imgServiceType;
        LinearLayout layoutRedeem;
    }
}

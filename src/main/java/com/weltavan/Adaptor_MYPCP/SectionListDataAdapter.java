/*
 * Shows one horizontal row of plan price cards, where position 0 is a header cell with the term
 * and mileage and every later position is a cost cell. Cells whose month is "no" are drawn as grey
 * placeholders and get no tap handler. Tapping a priced cell writes that option's fields into the
 * shared preferences held by Guest_More_Products. It then shows a dealer dialog when the stored
 * planScan JSON has isrevoke "1", and otherwise asks the hosting Drawer_MyPCP activity to open
 * Guest_Plan_Detail_Customize.
 */
package com.weltavan.Adaptor_MYPCP;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltavan.Ancillary_Coverages.Dialogue_More_Product;
import com.weltavan.Ancillary_Coverages.More_Product_Values;
import com.weltavan.Guest_Role.Guest_More_Products;
import com.weltavan.Guest_Role.Guest_Plan_Detail;
import com.weltavan.Guest_Role.Guest_Plan_Detail_Customize;
import com.weltavan.Guest_Role.Guest_Plan_Horizontal_ListView;
import com.weltavan.Guest_Role.Guest_UserInfo;
import com.weltavan.Guest_Role.Model_Classes.SingleItemModel;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class SectionListDataAdapter extends RecyclerView.Adapter<SectionListDataAdapter.SingleItemRowHolder>{

    /**
     * Kept by reference and read on each bind, so the row reflects the caller's list contents.
     */
    private ArrayList<SingleItemModel> itemsList;
    private Activity mContext;
    /**
     * Opened once from the activity; the tap handler reads Prodcut_ENABLE_API from it to decide
     * whether extra rate fields are stored.
     */
    private SharedPreferences sharedPreferences;

    public SectionListDataAdapter(Activity context, ArrayList<SingleItemModel> itemsList) {
        this.itemsList = itemsList;
        this.mContext = context;
        sharedPreferences = this.mContext.getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
    }

    @Override
    public SingleItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // Inflated with a null parent, so layout_* attributes on the card's root are not applied
        // against the RecyclerView.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_single_card, null);
        SingleItemRowHolder mh = new SingleItemRowHolder(v);

        return mh;
    }

    @Override
    public void onBindViewHolder(SingleItemRowHolder holder, int i) {

        final SingleItemModel singleItem = itemsList.get(i);
        // Holders are recycled and only priced cells set a listener, so clearing it first stops a
        // header or placeholder cell reusing a priced cell's holder from still reacting to taps.
        holder.tvTitle.setOnClickListener(null);

        // For example, month "12" and mileage "12000" in the header give "12 Months / 12000
        // Mileage"; month "no" gives the fixed "Terms/Mileage" label on grey.
        if (i == 0) {
            if (singleItem.getMonth().equals("no")) {
                holder.tvTitle.setText("Terms/Mileage");
                holder.layoutBackGround.setBackgroundColor(ActivityCompat.getColor(mContext, R.color.lightgrey));
            } else {
                holder.tvTitle.setText(singleItem.getMonth() + " Months / " + singleItem.getMileage() + " Mileage");
                holder.layoutBackGround.setBackground(ActivityCompat.getDrawable(mContext, R.drawable.gray_border_back));
            }
        } else {


            // A placeholder cost cell shows the raw cost with no "$" prefix.
            if (singleItem.getMonth().equals("no")) {
                holder.layoutBackGround.setBackgroundColor(ActivityCompat.getColor(mContext, R.color.lightgrey));
                holder.tvTitle.setText(singleItem.getCost());
            } else {
                holder.layoutBackGround.setBackground(ActivityCompat.getDrawable(mContext, R.drawable.border_gray));
                holder.tvTitle.setText("$" + singleItem.getCost());
                holder.tvTitle.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            // planScan is parsed before anything is written, so if it is missing
                            // or malformed the catch skips all writes and navigation.
                            JSONObject jsonObject = new JSONObject(Guest_More_Products.sharedPreferences.getString("planScan", null));
                            SharedPreferences.Editor editInsertDealerInfo = Guest_More_Products.sharedPreferences.edit();

                            // The item's cost is stored as PRICE, while its price is stored as
                            // DEDUCTIBLE_AMOUNT.
                            editInsertDealerInfo.putString(Guest_Plan_Detail.PRICE, singleItem.getCost());
                            editInsertDealerInfo.putString(Guest_Plan_Detail.MILES, singleItem.getMileage());
                            editInsertDealerInfo.putString(Guest_Plan_Detail.MONTH, singleItem.getMonth());
                            editInsertDealerInfo.putString(Guest_Plan_Detail.DEDUCTIBLE_AMOUNT, singleItem.getPrice());
                            editInsertDealerInfo.putString(Guest_Plan_Horizontal_ListView.GUEST_PLAN_DED_OPTION_ID, singleItem.getID());
                            editInsertDealerInfo.putString(Guest_Plan_Detail.SC_PLAN_DESC, singleItem.getPlanDesc());
                            editInsertDealerInfo.putString(Guest_Plan_Horizontal_ListView.GUEST_PLAN_PLANCODE, singleItem.getPlanCode());
                            editInsertDealerInfo.putString(Guest_Plan_Horizontal_ListView.GUEST_PLAN_CONTRACT_PREFIX, singleItem.getPrefix());
                            editInsertDealerInfo.putString(Guest_Plan_Detail.GUEST_PDF, "https://www.google.com");
                            editInsertDealerInfo.putBoolean("seekboolean", false);
                            // This commit saves the option fields and resets both flags to false
                            // before the API-mode check.
                            editInsertDealerInfo.putBoolean(Guest_UserInfo.strGuestInfo_Boolean, false).commit();

                            // In API mode "3" the plan code and prefix are also stored as the rate
                            // chart cell id and rated price, and the following commit saves them.
                            if (sharedPreferences.getString(Guest_More_Products.Prodcut_ENABLE_API, null).equals("3")) {
                                editInsertDealerInfo.putString(More_Product_Values.RATE_CHART_CELL_ID, singleItem.getPlanCode());
                                editInsertDealerInfo.putString(More_Product_Values.RATED_PRICE, singleItem.getPrefix());
                            }

                            editInsertDealerInfo.commit();

                            // A revoked dealer gets a dialog with the dealer's title and phone
                            // number instead of navigation to the customize screen.
                            if (jsonObject.getString("isrevoke").equals("1")) {
                                Dialogue_More_Product dialogue_more_product = new Dialogue_More_Product(mContext);
                                dialogue_more_product.show_dialogue(jsonObject.getString("DealerTitle"), jsonObject.getString("DealerPhoneNo"));
                            } else {

                                ((Drawer_MyPCP) mContext).getFragment(new Guest_Plan_Detail_Customize(), -1);
                            }
                        } catch (Exception e) {
                            // Any failure, including a context that is not a Drawer_MyPCP, is only
                            // logged, and the tap has no other effect.
                            Log.d("json", "error: ");
                        }
                    }
                });

            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so the row shows no cells.
        return (null != itemsList ? itemsList.size() : 0);
    }

    /**
     * Looks up the card's title text and background layout once, when the holder is created, so
     * binds reuse them.
     */
    public class SingleItemRowHolder extends RecyclerView.ViewHolder {

        protected TextView tvTitle;
        LinearLayout layoutBackGround;

        public SingleItemRowHolder(View view) {
            super(view);
            this.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            layoutBackGround = (LinearLayout) view.findViewById(R.id.layoutSingleCard);

        }

    }

}

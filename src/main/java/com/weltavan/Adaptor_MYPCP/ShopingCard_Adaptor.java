package com.weltavan.Adaptor_MYPCP;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltavan.R;
import com.weltavan.ShoppingAndPayment.ShopingCard;
import com.weltavan.ShoppingAndPayment.booleanStore_Array;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopingCard_Adaptor extends BaseAdapter {
    ArrayList<HashMap<String,String>> listShopingCard;
    Context context;
    LayoutInflater inflater;
    String strrLastText,text,strSt;
    public static boolean[] isSelected;
    public ShopingCard_Adaptor(FragmentActivity context, ArrayList<HashMap<String, String>> listShopingCard) {
        this.context=context;
        this.listShopingCard=listShopingCard;
        isSelected = new boolean[listShopingCard.size()];
       inflater=(LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return listShopingCard.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder viewHolder ;
        if(view==null){
            view=inflater.inflate(R.layout.shopingcard_layout,null);
          viewHolder=new ViewHolder();
            viewHolder.tvDesc=(TextView)view.findViewById(R.id.tvShoping_Dec);
            viewHolder.tvPAymentType=(TextView)view.findViewById(R.id.tv_Payment_type);
            viewHolder.tvMonthly=(TextView)view.findViewById(R.id.tvPaymentMonthly);
            viewHolder.tvDiscount=(TextView)view.findViewById(R.id.tvPaymentDiscount);
            viewHolder.tvFPS=(TextView)view.findViewById(R.id.tv_FstPayment);
            viewHolder.imgfeature=(ImageView)view.findViewById(R.id.imgShoping);
            viewHolder.layoutFPS=(LinearLayout)view.findViewById(R.id.layout_FPS);
            viewHolder.layoutSelected=(LinearLayout)view.findViewById(R.id.layout_Shoping_Selected);
             viewHolder.imgBtnaddCart=(ImageButton) view.findViewById(R.id.imgBtn_Shoping_Cart);

            view.setTag(viewHolder);
        }else{
          viewHolder =(ViewHolder)view.getTag();
        }
        HashMap<String,String> map=listShopingCard.get(position);
        viewHolder.tvDesc.setText(map.get("product_title"));
        Picasso.with(context).load(map.get("featured_img")).placeholder(R.drawable.shop_icon).into(viewHolder.imgfeature);

        //Condition For all payment type
        if(map.get("payment_type").equals("1") || map.get("payment_type").equals("2"))
        {
            viewHolder.tvPAymentType.setText("$"+map.get("product_price"));
            viewHolder.tvPAymentType.setBackgroundColor(ContextCompat.getColor(context,R.color.orange));
            viewHolder.tvMonthly.setVisibility(View.GONE);
        }
        else if(map.get("payment_type").equals("9999")){

            viewHolder.tvPAymentType.setBackgroundColor(ContextCompat.getColor(context,R.color.orange));
            float float_value =Float.parseFloat(map.get("product_price"));
            int int_value=Integer.parseInt(map.get("payment_month"));
            viewHolder.tvPAymentType.setText("$"+float_value);
            viewHolder.tvMonthly.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.tvPAymentType.setText("Subscribed");
            viewHolder.tvPAymentType.setBackgroundColor(ContextCompat.getColor(context,R.color.dodgerblue));
            viewHolder.tvMonthly.setVisibility(View.GONE);
        }
        //Condition For Discount
    if(map.get("product_discount").equals("0"))
    {
        viewHolder.tvDiscount.setVisibility(View.GONE);
        viewHolder.tvPAymentType.setPaintFlags(0);
        viewHolder.tvPAymentType.setPadding(20,3,20,3);
    }
    else
    {
       viewHolder.tvPAymentType.setPaintFlags(viewHolder.tvPAymentType.getPaintFlags()|Paint.STRIKE_THRU_TEXT_FLAG);
        viewHolder.tvPAymentType.setPadding(20,3,20,0);
        viewHolder.tvDiscount.setPadding(20,0,20,3);
        viewHolder.tvDiscount.setVisibility(View.VISIBLE);
        viewHolder.tvDiscount.setText("$"+map.get("discount_price"));

        }
        //Condition for first Payment
        if((map.get("first_payment").equals("0")) || (map.get("first_payment").equals("null")))
        {
            viewHolder.layoutFPS.setVisibility(View.GONE);
        }
        else
        {
            float float_Payment=Float.parseFloat(map.get("first_payment")) ;
            viewHolder.layoutFPS.setVisibility(View.VISIBLE);
            viewHolder.tvFPS.setText("$"+String.format("%.2f", float_Payment));}


        //Check Selected position for shoping Card
        if(ShopingCard.selectedPosition==position)
        {
            viewHolder.layoutSelected.setBackgroundColor(ContextCompat.getColor(context,R.color.lightgrey));
        }else
        {
            viewHolder.layoutSelected.setBackgroundColor(ContextCompat.getColor(context,R.color.white));
        }


        if(map.get("product_filter").equals("1")){
           viewHolder.imgBtnaddCart.setVisibility(View.VISIBLE);

            if(isSelected[position]) {
                viewHolder.imgBtnaddCart.setImageResource(R.drawable.addcart_minus);
            }
            else {
                viewHolder.imgBtnaddCart.setImageResource(R.drawable.addcart);
            }
        }
        else{
            viewHolder.imgBtnaddCart.setVisibility(View.GONE);
        }
        //Set Tag and set click
        viewHolder.imgBtnaddCart.setTag(position);
        viewHolder.imgBtnaddCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int count=Integer.parseInt(ShopingCard.tvAddcart_Count.getText().toString());
                if(isSelected[position])
                {

                    ShopingCard.tvAddcart_Count.setText(""+(--count));
                    viewHolder.imgBtnaddCart.setImageResource(R.drawable.addcart);

                    Toast.makeText(context, listShopingCard.get((Integer)view.getTag()).get("product_title")+" removed from cart successfully", Toast.LENGTH_SHORT).show();

                }
                else
                {
                    ShopingCard.tvAddcart_Count.setText(""+(++count));
                    viewHolder.imgBtnaddCart.setImageResource(R.drawable.addcart_minus);
                    Toast.makeText(context, listShopingCard.get((Integer)view.getTag()).get("product_title")+" added in cart successfully", Toast.LENGTH_SHORT).show();

                }
                isSelected[position]=!isSelected[position];
                new booleanStore_Array(context).selectedArry(isSelected, ShopingCard.strbooleanArr);
            }
        });


        return view;
    }
    public boolean[] isGetFlags() {
        return isSelected;

    }

    private class ViewHolder{
        TextView tvDesc,tvPAymentType,tvMonthly,tvDiscount,tvFPS;
        ImageView imgfeature;
        LinearLayout layoutFPS,layoutSelected;
        ImageButton imgBtnaddCart;

    }
}

/*
 * Runs checkout for the cart. It loads the saved selection flags, lists each selected product with
 * its unit price and quantity, and shows their total. Pay goes ahead only when the terms box is
 * checked. buyCart then joins the ids, quantities and SHOPING_ONE_Monthly values into
 * "||"-separated strings and hands them, with the card spinner, to ShoppingCard_buy.payment. On a
 * reply with success 1 it records each order's result, clears and saves the flags of bought
 * products, updates the cart count and opens Shop_Order_Success. setData_ListView fills listCart
 * and listCartPosition, which buyCart reads.
 */
package com.weltavan.ShoppingAndPayment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.weltavan.Adaptor_MYPCP.ShopingCard_Adaptor;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checkout of the cart: the products of ShopingCard.listShopingCard selected with ShopingCard_Adaptor's cart button.
 */
public class AddCart extends Fragment {

    // one entry per order, as Shop_OrdeId_Adaptor shows it: "-" + invoice for a failed order, "+" + invoice otherwise
    public static ArrayList<String> listOrder_Id;
    private SharedPreferences sharedPreferences;
    /**
     * The selected products in screen order, the same map objects held in
     * ShopingCard.listShopingCard. buyCart builds its request and the success screen's contact
     * fields from them.
     */
    private ArrayList<HashMap<String, String>> listCart;
    /**
     * Parallel to listCart: entry i is that product's index in listShopingCard and in isSelected,
     * so a bought order can clear the right flag.
     */
    private ArrayList<Integer> listCartPosition;
    private ProgressBar progressBar;
    private Spinner spinnerCard;
    private CheckBox checkBoxTerms;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_cart, container, false);
        sharedPreferences = getActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        init_Widgets(view);
        setData_ListView(view);
        return view;
    }

    private void init_Widgets(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.pbAddCart);
        spinnerCard = (Spinner) view.findViewById(R.id.spinnerCard_AddCart);
        checkBoxTerms = (CheckBox) view.findViewById(R.id.checkBoxTerms_AddCart);
        Button btnTerms = (Button) view.findViewById(R.id.btnTerms_AddCart);
        Button btnPay = (Button) view.findViewById(R.id.btnPay_AddCart);
        new ShoppingCard_buy().setSpinnerCard(getActivity(), spinnerCard);

        btnTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShoppingCard_buy().termsDialogue(getActivity());
            }
        });
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkBoxTerms.isChecked()) {
                    Toast.makeText(getActivity(), "Please accept the terms and conditions", Toast.LENGTH_LONG).show();
                    return;
                }
                buyCart();
            }
        });
    }

    // the selected products (kept by booleanStore_Array under ShopingCard.strbooleanArr)
    private void setData_ListView(View view) {
        ListView lvCart = (ListView) view.findViewById(R.id.lvAddCart);
        TextView tvTotal = (TextView) view.findViewById(R.id.tvTotal_AddCart);
        // The saved flags replace the adapter's static array. Flag i is read as product i of
        // listShopingCard, so the stored array must match the current cart list in length and
        // order.
        ShopingCard_Adaptor.isSelected = new booleanStore_Array(getActivity()).loadArray(ShopingCard.strbooleanArr);

        listCart = new ArrayList<>();
        listCartPosition = new ArrayList<>();
        ArrayList<HashMap<String, String>> listRows = new ArrayList<>();
        float total = 0;
        for (int i = 0; i < ShopingCard_Adaptor.isSelected.length; i++) {
            if (ShopingCard_Adaptor.isSelected[i]) {
                HashMap<String, String> map = ShopingCard.listShopingCard.get(i);
                // Only a discount string of exactly "0" picks SHOPPING_PRICE; any other, even
                // "0.0", picks the SHOPING_LISTPRICE field.
                String strPrice = map.get(ShopingCard.SHOPPING_DISCOUNT).equals("0") ? map.get(ShopingCard.SHOPPING_PRICE)
                        : map.get(ShopingCard.SHOPING_LISTPRICE);
                // For example, a price of "12.50" with quantity "3" adds 37.5. A price that is not
                // a number, or a quantity that is not an integer, makes the parse throw out of
                // onCreateView.
                total = total + Float.parseFloat(strPrice) * Integer.parseInt(map.get(ShopingCard.ADDCART_VALUE));
                listCart.add(map);
                listCartPosition.add(i);

                HashMap<String, String> row = new HashMap<>();
                row.put(ShopingCard.SHOPPING_TITLE, map.get(ShopingCard.SHOPPING_TITLE));
                row.put(ShopingCard.SHOPPING_PRICE, "$" + strPrice + " x " + map.get(ShopingCard.ADDCART_VALUE));
                listRows.add(row);
            }
        }
        lvCart.setAdapter(new SimpleAdapter(getActivity(), listRows, android.R.layout.simple_list_item_2,
                new String[]{ShopingCard.SHOPPING_TITLE, ShopingCard.SHOPPING_PRICE}, new int[]{android.R.id.text1, android.R.id.text2}));
        // String.format uses the default locale, so 37.5 becomes "Total $37.50" here but takes a
        // decimal comma in locales that write one.
        tvTotal.setText("Total $" + String.format("%.2f", total));
    }

    private void buyCart() {
        // every product field as a "||"-separated list, in cart order
        String productId = "", quantity = "", monthlyOne = "";
        // Each value is followed by "||", so two products with ids 5 and 7 give "5||7||", trailing
        // separator included; an empty cart sends empty strings.
        for (int i = 0; i < listCart.size(); i++) {
            productId = productId + listCart.get(i).get(ShopingCard.SHOP_PRODUCT_ID) + "||";
            quantity = quantity + listCart.get(i).get(ShopingCard.ADDCART_VALUE) + "||";
            monthlyOne = monthlyOne + listCart.get(i).get(ShopingCard.SHOPING_ONE_Monthly) + "||";
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("function", "buycartproduct");
        params.put("product_id", productId);
        params.put("quantity", quantity);
        params.put("monthly_one", monthlyOne);

        new ShoppingCard_buy().payment(getActivity(), spinnerCard, params, progressBar, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("success") == 1) {
                        Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                        // A fresh list on every successful reply, so it holds only this payment's
                        // orders.
                        listOrder_Id = new ArrayList<>();
                        JSONArray jsonArray = jsonObject.getJSONArray("orders");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject order = jsonArray.getJSONObject(i);
                            // Order i in the reply is paired with listCartPosition.get(i), so this
                            // relies on the server listing orders in the same order as the
                            // product_id string.
                            if (order.getInt("success") == 1) {
                                listOrder_Id.add("+" + order.getString("order_id"));
                                // a bought product leaves the cart
                                ShopingCard_Adaptor.isSelected[listCartPosition.get(i)] = false;
                            } else {
                                listOrder_Id.add("-" + order.getString("order_id"));
                            }
                        }
                        // Persists the changed flags under the same key setData_ListView loads
                        // them from, so a later checkout lists only the products not bought.
                        new booleanStore_Array(getActivity()).selectedArry(ShopingCard_Adaptor.isSelected, ShopingCard.strbooleanArr);
                        new Gson_List_Prefs(getActivity()).removePrefs(ShopingCard.SHOPING_CART_LIST);
                        // Counts the flags still true. With flags [true, false, true, true], if
                        // the first two orders succeed and the third fails, position 3 stays
                        // selected and the badge shows 1.
                        int count = 0;
                        for (boolean anIsSelected : ShopingCard_Adaptor.isSelected) {
                            if (anIsSelected) {
                                count++;
                            }
                        }
                        ShopingCard.tvAddcart_Count.setText("" + count);

                        Shop_Order_Success.strOrderID = "-1";
                        // The success screen gets its e-mail and call values from the first cart
                        // product only, which needs a non-empty cart.
                        Shop_Order_Success.strEmail = listCart.get(0).get(ShopingCard.SHOPPING_EMAIL);
                        Shop_Order_Success.strCall = listCart.get(0).get(ShopingCard.SHOPPING_CALL);
                        ((Drawer_MyPCP) getActivity()).getFragment(new Shop_Order_Success(), -1);
                    } else {
                        Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // JSON errors are only printed. A NullPointerException, such as from casting a
                    // null getActivity() after the fragment is detached, is caught with no trace
                    // at all.
                    e.printStackTrace();
                } catch (NullPointerException e) {
                }
            }
        });
    }
}

/*
 * Shows a billing menu of three tappable rows and, when one is tapped, asks the host activity to
 * open the matching screen. onCreateView inflates the layout and wires each row to this fragment's
 * onClick, which picks the target screen by the tapped view's id. The host activity must be a
 * Drawer_MyPCP, or the cast in onClick throws ClassCastException.
 */
package com.weltavan.Profile_MYPCP;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.R;

public class Billing_Payment extends Fragment implements View.OnClickListener
{
    LinearLayout layoutPayment, layoutUrOrders, layoutProduct_history;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.billing_payment, container, false);

        init_Widgtes(view); // Initialize widgets
        return view;
    }

    private void init_Widgtes(View v)
    {
        // If an id is missing from the inflated layout, findViewById returns null and the
        // setOnClickListener calls below throw NullPointerException.
        layoutPayment = v.findViewById(R.id.layout_PaymentOptions);
        layoutUrOrders = v.findViewById(R.id.layout_YourOrders);
        layoutProduct_history = v.findViewById(R.id.layout_Product_History);

        // All three rows share one listener, so onClick must tell them apart by view id.
        layoutPayment.setOnClickListener(this);
        layoutUrOrders.setOnClickListener(this);
        layoutProduct_history.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // A view whose id matches no case is ignored.
        switch (v.getId())
        {
            case R.id.layout_PaymentOptions:
                ((Drawer_MyPCP) getActivity()).getFragment(new PaymentOptions(), -1);
                break;

            case R.id.layout_YourOrders:
                ((Drawer_MyPCP) getActivity()).getFragment(new PaymentOrders(), -1);
                break;

            case R.id.layout_Product_History:
                ((Drawer_MyPCP) getActivity()).getFragment(new ProductHistory(), -1);
                break;
        }
    }
}

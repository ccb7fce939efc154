/*
 * Builds a dialog naming the dealer and its phone number, with Call and Close buttons. It cannot
 * be dismissed by tapping outside. Call places the call directly through ACTION_CALL when
 * CALL_PHONE is already granted. Otherwise Call only requests the permission.
 */
package com.weltavan.Ancillary_Coverages;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.weltavan.R;

// Shown instead of the plan's next step when the plan scan says the product is revoked (isrevoke == "1")
public class Dialogue_More_Product {

    private Activity activity;

    public Dialogue_More_Product(Activity activity) {
        this.activity = activity;
    }

    public void show_dialogue(String dealerTitle, final String dealerPhone) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
        // Plain concatenation, so a null title or phone appears as the text "null" in the message.
        builder.setMessage("Please contact " + dealerTitle + " at " + dealerPhone + " for this product.")
                .setCancelable(false)
                .setPositiveButton("Call", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        make_Call(dealerPhone);
                    }
                })
                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        View customTitleView = activity.getLayoutInflater().inflate(R.layout.dialogue_titleview, null);
        builder.setCustomTitle(customTitleView);
        TextView titleText = (TextView) customTitleView.findViewById(R.id.tvDialogueTitle);
        titleText.setText("Contact Dealer");
        activity.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_slide;
        builder.show();
    }

    private void make_Call(String strPhone) {
        try {
            // Both Java null and the literal text "null" count as no phone and produce a toast
            // instead of a call.
            if (strPhone != null && !strPhone.equals("null")) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Only asks for the permission, with request code 212. Nothing in this class
                    // dials after it is granted, so the user taps Call again.
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, 212);
                } else {
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    // ACTION_CALL with a "tel:" URI starts the call without a confirmation screen.
                    callIntent.setData(Uri.parse("tel:" + strPhone));
                    activity.startActivity(callIntent);
                }
            } else {
                Toast.makeText(activity, "No Phone is available", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Any failure, such as a SecurityException from the call intent, is only printed.
            e.printStackTrace();
        }
    }
}

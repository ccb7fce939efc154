/*
 * Fills a caller-supplied AlertDialog with an email form, prefilled from the stored guest email,
 * and shows it as a modal dialog. The same object handles both button clicks. Continue validates
 * the address and hands it to the Send_CustomerLink callback. Cancel dismisses the dialog.
 */
package com.weltavan.Ancillary_Coverages;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.weltavan.R;

public class Send_Email_Dialogue implements View.OnClickListener{
    private Activity activity;
    private EditText etEmail;
    private TextInputLayout tiEmail;
    private AlertDialog dialogueEmail;
    SharedPreferences sharedPreferences;
    private Send_CustomerLink customerLink;

    /**
     * Opens the shared "my_prefs" file so the dialog can prefill the stored guest email.
     */
    public Send_Email_Dialogue(Activity activity, Send_CustomerLink customerLink) {
        this.activity=activity;
        this.customerLink=customerLink;
        sharedPreferences = activity.getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Must run before any button click, since it assigns the dialog and email field that onClick
     * reads; the isShowing guard keeps a visible dialog from being populated twice.
     */
    public void email_Dialogue(AlertDialog dialogueEmail){
        this.dialogueEmail=dialogueEmail;
        if (!dialogueEmail.isShowing()) {
            LayoutInflater inflater = activity.getLayoutInflater();
            View guesView = inflater.inflate(R.layout.guest_email_dialogue, null);
            dialogueEmail.setView(guesView);
            // With both flags false, only the Cancel and Continue buttons close the dialog.
            dialogueEmail.setCanceledOnTouchOutside(false);
            dialogueEmail.setCancelable(false);
            // Use a custom view for the dialog title
            View myCustomTitle = inflater.inflate(R.layout.dialogue_titleview, null);
            dialogueEmail.setCustomTitle(myCustomTitle);
            TextView tvDialogueTitle = myCustomTitle.findViewById(R.id.tvDialogueTitle);
            tvDialogueTitle.setText("Send Customer Link");
            etEmail = guesView.findViewById(R.id.etEmailGuest_Dilaogue);
            tiEmail = guesView.findViewById(R.id.inputEmailGuest_Dilaogue);
            // With no stored email, the null default reaches setText, which leaves the field
            // empty.
            etEmail.setText(sharedPreferences.getString(Prefs_Constant.GUEST_EMAIL, null));
            Button btnContinuedailogue = guesView.findViewById(R.id.btnContinueDilaogue);
            Button btnCancelDilaogue = guesView.findViewById(R.id.btnCancel_Alert);
            btnContinuedailogue.setOnClickListener(this);
            btnCancelDilaogue.setOnClickListener(this);
            dialogueEmail.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_slide;
            dialogueEmail.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel_Alert: //Cancel click
                // After dismissing, the field points to a new, unshown dialog built with the same
                // style, while the caller's own reference still points to the dismissed one.
                dialogueEmail.dismiss();
                AlertDialog dialog = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle).create();
                dialogueEmail = dialog;
                break;
            case R.id.btnContinueDilaogue: //Continue click, with email validation
                // An invalid address only shows a toast and keeps the dialog open; a valid one
                // goes to the callback without the dialog being dismissed here.
                if (!isValidEmail(etEmail.getText().toString())) {
                    Toast.makeText(activity, "Please type correct email", Toast.LENGTH_LONG).show();
                } else {
                    customerLink.sendlink(etEmail.getText().toString());
                }
                break;
        }
    }

    public final static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
}

/*
 * Checks form input. checkUserame puts an error on the TextInputLayout of an empty EditText, moves
 * focus to that field and forces the soft keyboard open, while two static checks match text
 * against Android's email and phone patterns.
 */
package com.weltavan.Navigation_Drawer;

import android.app.Activity;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

public class Check_EditText {
    Activity activity;

    public Check_EditText(Activity activity) {
        this.activity = activity;
    }

    public boolean checkUserame(EditText et, TextInputLayout inputLayout, String strMsg) {
        // Because of the trim, a field of only spaces counts as empty; a filled field clears and
        // hides any earlier error.
        if ((et.getText().toString().trim()).isEmpty()) {
            inputLayout.setError(strMsg);
            requestFocus(et);
            return false;
        } else {
            inputLayout.setErrorEnabled(false);
        }
        return true;
    }

    private void requestFocus(View view) {
        if (view.requestFocus()) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    public static boolean isValidEmail(String target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static boolean isValidPhoneNumber(String target) {
        return !TextUtils.isEmpty(target) && Patterns.PHONE.matcher(target).matches();
    }
}

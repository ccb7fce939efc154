/*
 * Collects the customer's email and phone and checks them. It stores them in "my_prefs" under
 * Prefs_Constant keys, then asks the hosting Drawer_MyPCP to show Guest_Pre_Paid_Scan. The
 * inflated view is kept in a field and built only once. Coming back to this fragment therefore
 * keeps what was typed and does not re-read preferences. The step bar shows four or three steps,
 * depending on a stored product flag.
 */
package com.weltavan.Ancillary_Coverages;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.kofigyan.stateprogressbar.StateProgressBar;
import com.weltavan.Guest_Role.Guest_More_Products;
import com.weltavan.Navigation_Drawer.Check_EditText;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.R;

// Step one of the ancillary coverage wizard: the customer's email and phone
public class Ancillary_Coverages_Email extends Fragment implements View.OnClickListener {

    /**
     * Kept across onCreateView calls so widgets and typed text survive returning to this step.
     */
    private View view;
    private EditText etEmail, etPhone;
    private TextInputLayout tiEmail, tiPhone;
    private Button btnNext;
    private StateProgressBar stateProgressBar;
    private SharedPreferences sharedPreferences;

    /**
     * The text passed to Check_EditText for a field that fails its check.
     */
    private static final String str_loginMsg = "Please type here";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Only the first call inflates, wires and prefills; later calls return the same view.
        if (view == null) {
            view = inflater.inflate(R.layout.ancillary_coverages_email, container, false);
            sharedPreferences = getActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
            init_Widgets(view);
            // Prefilled with the stored "email". A missing key gives null, which leaves the field
            // empty.
            etEmail.setText(sharedPreferences.getString("email", null));
            stateProgress_State();
        }
        return view;
    }

    private void init_Widgets(View view) {
        etEmail = (EditText) view.findViewById(R.id.etEmail_Ancillary);
        etPhone = (EditText) view.findViewById(R.id.etPhone_Ancillary);
        tiEmail = (TextInputLayout) view.findViewById(R.id.inputEmail_Ancillary);
        tiPhone = (TextInputLayout) view.findViewById(R.id.inputPhone_Ancillary);
        btnNext = (Button) view.findViewById(R.id.btnAncillary_Next);
        stateProgressBar = (StateProgressBar) view.findViewById(R.id.stateprogress);

        // Formats digits as they are typed, following the device locale's phone style.
        etPhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        btnNext.setOnClickListener(this);
    }

    private void stateProgress_State() {
        // The flag value "2" makes the wizard four steps long; any other value makes it three.
        // Either way this screen is step one.
        if (sharedPreferences.getString(Guest_More_Products.Prodcut_ENABLE_API, null).equals("2")) {
            stateProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.ONE);
            stateProgressBar.setMaxStateNumber(StateProgressBar.StateNumber.FOUR);
        } else {
            stateProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.ONE);
            stateProgressBar.setMaxStateNumber(StateProgressBar.StateNumber.THREE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAncillary_Next:
                // The keyboard is hidden only when a view has focus, because hiding needs that
                // view's window token.
                View currentFocus = getActivity().getCurrentFocus();
                if (currentFocus != null) {
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                Check_EditText check_editText = new Check_EditText(getActivity());
                // Each check returns on failure, so only the first problem is reported. Order:
                // email filled, phone filled, email format, phone format.
                if (!check_editText.checkUserame(etEmail, tiEmail, str_loginMsg)) {
                    return;
                }
                if (!check_editText.checkUserame(etPhone, tiPhone, str_loginMsg)) {
                    return;
                }
                if (!Check_EditText.isValidEmail(etEmail.getText().toString())) {
                    Toast.makeText(getActivity(), "Please type correct email", Toast.LENGTH_LONG).show();
                    return;
                }
                if (!Check_EditText.isValidPhoneNumber(etPhone.getText().toString())) {
                    Toast.makeText(getActivity(), "Please type correct phone number", Toast.LENGTH_LONG).show();
                    return;
                }

                // phone in the form the one-page quote (Guest_Plan_Scan) sends it
                String strPhone = etPhone.getText().toString().replace("(", "").replace(")", "").replace(" ", "-");

                // For example, "(555) 123-4567" becomes "555) 123-4567", then "555 123-4567", then
                // "555-123-4567". commit() writes synchronously, so the next step reads both
                // values.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(Prefs_Constant.GUEST_EMAIL, etEmail.getText().toString());
                editor.putString(Prefs_Constant.GUEST_PHONE, strPhone);
                editor.commit();

                ((Drawer_MyPCP) getActivity()).getFragment(new Guest_Pre_Paid_Scan(), -1);
                break;
        }
    }
}

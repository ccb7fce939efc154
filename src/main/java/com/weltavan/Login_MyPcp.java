/*
 * Sign-in screen that either passes straight through to Drawer_MyPCP or takes credentials. The
 * "guest_prefs" flag in "my_prefs" decides: it is false only after a successful sign-in, and then
 * onCreate forwards without building the form. The login button validates both fields and posts
 * them with the Firebase token. On success it stores the role-dependent account fields, auth token
 * and credentials, clears the flag and opens the drawer. The guest button sets the flag and opens
 * the drawer with no request.
 */
package com.weltavan;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;
import com.weltavan.Navigation_Drawer.Check_EditText;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.Navigation_Drawer.IsAdmin;
import com.weltavan.Network_Volley.AppSingleton;
import com.weltavan.Network_Volley.HttpStringRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class Login_MyPcp extends AppCompatActivity implements View.OnClickListener {
    private static final String str_loginMsg = "Please type here";
    EditText etUserName, etPassword;
    TextInputLayout tiUserName, tiPassword;
    Button btnLogin, btnGuest;
    ProgressBar progressBar;
    SharedPreferences sharedPreferences;
    HttpStringRequest stringRequest;
    JSONObject jsonObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same "my_prefs" file Guest_UserInfo reads; "guest_prefs" defaults to true when
        // absent, so a first launch shows the form.
        sharedPreferences = getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        /****a sign-in is kept until logout clears the prefs****/
        if (!sharedPreferences.getBoolean("guest_prefs", true)) {
            start_Drawer();
            // Returning before setContentView leaves every widget field null, which holds because
            // this instance finishes in start_Drawer.
            return;
        }
        setContentView(R.layout.login_mypcp);
        init_Widgets();
    }

    private void init_Widgets() {
        etUserName = (EditText) findViewById(R.id.etLogin_UserName);
        etPassword = (EditText) findViewById(R.id.etLogin_Password);
        tiUserName = (TextInputLayout) findViewById(R.id.tiLogin_UserName);
        tiPassword = (TextInputLayout) findViewById(R.id.tiLogin_Password);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnGuest = (Button) findViewById(R.id.btnGuest_Login);
        progressBar = (ProgressBar) findViewById(R.id.pbLogin);
        btnLogin.setOnClickListener(this);
        btnGuest.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                services_Webservices();
                break;
            case R.id.btnGuest_Login:
                sharedPreferences.edit().putBoolean("guest_prefs", true).commit();
                start_Drawer();
                break;
        }
    }

    private void start_Drawer() {
        startActivity(new Intent(Login_MyPcp.this, Drawer_MyPCP.class));
        // finish removes this screen, so Back from the drawer does not return to it.
        finish();
    }

    private void services_Webservices() {
        Check_EditText check_editText = new Check_EditText(Login_MyPcp.this);
        // Stops at the first empty field; the password is checked only once the user name is
        // filled.
        if (!check_editText.checkUserame(etUserName, tiUserName, str_loginMsg)) {
            return;
        }
        if (!check_editText.checkUserame(etPassword, tiPassword, str_loginMsg)) {
            return;
        }
        // Both buttons stay disabled until a listener runs, so neither can start a second action
        // meanwhile.
        btnEnable_Progressbar(false, View.VISIBLE);
        final String strUserName = etUserName.getText().toString();
        final String strPassword = etPassword.getText().toString();
        HashMap<String, String> params = new HashMap<>();
        params.put("function", "login");
        params.put("username", strUserName);
        params.put("password", strPassword);
        // The concatenation always yields a String, so a null token is sent as the text null.
        params.put("regid", "" + FirebaseInstanceId.getInstance().getToken());
        params.put("os", "android");

        stringRequest = new HttpStringRequest("https://service.example/mobile/webservices/final.php?version=9", params,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        btnEnable_Progressbar(true, View.GONE);
                        try {
                            jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("success") == 1) {
                                // Committed alone and before IsAdmin is built, so the role id is
                                // already in the prefs when isAdmin_or_Customer runs.
                                sharedPreferences.edit().putString("user_cizacl_role_id", jsonObject.getString("user_cizacl_role_id")).commit();
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                // The admin branch stores pcp_user_id and the search fields. The
                                // customer branch stores contract_id, customer_id and isVcsUser,
                                // which Guest_UserInfo sends for non-admin roles, and saves
                                // PrimaryEmail under "email".
                                if (new IsAdmin(Login_MyPcp.this).isAdmin_or_Customer()) {
                                    editor.putString("pcp_user_id", jsonObject.getString("pcp_user_id"));
                                    /****search-by labels of AdminHome****/
                                    editor.putString("ContractNo", jsonObject.getString("ContractNo"));
                                    // Each of these values reaches the prefs only through the
                                    // commit below.
                                    editor.putString("VIN", jsonObject.getString("VIN"));
                                    editor.putString("PrimaryEmail", jsonObject.getString("PrimaryEmail"));
                                    editor.putString("PhoneHome", jsonObject.getString("PhoneHome"));
                                } else {
                                    editor.putString("contract_id", jsonObject.getString("contract_id"));
                                    editor.putString("customer_id", jsonObject.getString("customer_id"));
                                    editor.putString("isVcsUser", jsonObject.getString("isVcsUser"));
                                    editor.putString("dci_email", jsonObject.getString("dci_email"));
                                    editor.putString("dci_phone", jsonObject.getString("dci_phone"));
                                    editor.putString("email", jsonObject.getString("PrimaryEmail"));
                                }
                                // If any getString below finds no key, it throws before commit, so
                                // none of these values are kept and the drawer does not open; only
                                // the role id written above stays.
                                editor.putString("user_id", jsonObject.getString("user_id"));
                                editor.putString("auth_token", jsonObject.getString("auth_token"));
                                editor.putString("DealerID", jsonObject.getString("DealerID"));
                                editor.putString("CustomerName", jsonObject.getString("CustomerName"));
                                editor.putString("userKey", strUserName);
                                editor.putString("passKey", strPassword);
                                // False marks the session as signed in, so onCreate skips the form
                                // on later launches.
                                editor.putBoolean("guest_prefs", false);
                                editor.commit();
                                start_Drawer();
                            } else {
                                Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                btnEnable_Progressbar(true, View.GONE);
                // The default message covers any response that came with a status; only a missing
                // response is told apart by its exact error class.
                String msg = "MyPCP app encountered an internal error. Please try again.";
                if (error.networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        msg = "Request timeout";
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        msg = "Failed to connect server";
                    }
                }
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        });

        stringRequest.setShouldCache(false);
        // Initial timeout of 0 ms with one retry allowed, so the login can be sent a second time
        // after a failed attempt.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        AppSingleton.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Moves the buttons and spinner together: enabled with the spinner hidden, or disabled with it
     * shown.
     */
    private void btnEnable_Progressbar(boolean enable, int view) {
        btnLogin.setEnabled(enable);
        btnGuest.setEnabled(enable);
        progressBar.setVisibility(view);
    }

    @Override
    protected void onDestroy() {
        // Null when no login was ever sent; cancelling stops Volley from delivering a late
        // response to this closed screen.
        if (stringRequest != null) {
            stringRequest.cancel();
        }
        super.onDestroy();
    }
}

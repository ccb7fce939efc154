/*
 * Shows the details of one XP reward, reading every value from the "my_prefs" SharedPreferences
 * entries keyed by XP_Reward constants. onCreateView inflates the layout, opens the preferences,
 * binds the widgets and then fills them. That order matters because setDataFrom_Prefs needs both
 * the preferences field and the bound views. The call and email buttons show the stored phone and
 * email. When tapped, they read those same preference values again to start a call or an email
 * chooser.
 */
package com.weltavan.XP_Point;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltavan.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;

/**
 * One onClick serves both buttons by switching on the tapped view's id.
 */
public class XP_Reward_Detail extends Fragment implements View.OnClickListener{
    TextView tvRewardtitle, tvXpPoints, tvServiceText;
    ImageView imgXpReward;
    Button btnCallUs,btnEmail;
    private SharedPreferences sharedPreferences;
    LinearLayout layoutquickkDate;
    WebView webView;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.xpreward_detail, container, false);
        // This must be set before setDataFrom_Prefs and onClick run, since both read from it.
        // MODE_PRIVATE limits the file to this app.
        sharedPreferences = getActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        init_Widgets(view);
        setDataFrom_Prefs();
        return view;
    }
    private void init_Widgets(View v_) {
        webView = (WebView) v_.findViewById(R.id.webviewXp_reward);
        imgXpReward = (ImageView) v_.findViewById(R.id.imgXP_Reward_Detail);
        tvRewardtitle = (TextView) v_.findViewById(R.id.tvRewardTitle);
        tvXpPoints = (TextView) v_.findViewById(R.id.tvXpReward_points);
        tvServiceText= (TextView)v_.findViewById(R.id.tvRewardService_Text);
        btnCallUs =(Button) v_.findViewById(R.id.btn_Callus);
        btnEmail =(Button) v_.findViewById(R.id.btnEmailus);
        layoutquickkDate = (LinearLayout) v_.findViewById(R.id.layoutQuickDate);
        // Registering the fragment itself as listener routes both buttons' taps to onClick below.
        btnCallUs.setOnClickListener(this);
        btnEmail.setOnClickListener(this);

    }
    private void setDataFrom_Prefs() {
        try {
            tvRewardtitle.setText(sharedPreferences.getString(XP_Reward.REWARD,null));
            tvServiceText.setText(sharedPreferences.getString(XP_Reward.SERVICE_TEXT,null));
            // If the points key is missing, getString returns null and the concatenation shows
            // "null XP" instead of throwing.
            tvXpPoints.setText(sharedPreferences.getString(XP_Reward.XP_POINTS,null)+" XP");
            btnCallUs.setText(sharedPreferences.getString(XP_Reward.PHONE,null));
            btnEmail.setText(sharedPreferences.getString(XP_Reward.EMAIL,null));
            // The placeholder drawable shows while the image loads. Both callbacks are empty, so
            // success or failure triggers nothing extra here.
            Picasso.with(getActivity()).load(sharedPreferences.getString(XP_Reward.REWARD_IMG,null)).placeholder(R.drawable.xp_reward_avatar).into(imgXpReward, new Callback() {
                @Override
                public void onSuccess() {
                }
                @Override
                public void onError() {
                }
            });
            String getHtml = null;
            try {
                // The description is stored Base64-encoded, so it is decoded to bytes and then
                // read as UTF-8 text. Invalid Base64 throws IllegalArgumentException, which jumps
                // to the outer catch, so the WebView is never loaded.
                byte[] data = Base64.decode(sharedPreferences.getString(XP_Reward.DESCRIPTION_HTML,null), Base64.DEFAULT);
                getHtml = new String(data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // it to another app.
            webView.setWebViewClient(new WebViewClient());
            webView.getSettings().setJavaScriptEnabled(true);
            // A null base URL loads the decoded HTML as a standalone page.
            webView.loadDataWithBaseURL(null, getHtml, "text/html", "utf-8", null);
        } catch (Exception e) {
            // Any failure above stops filling at that point, and views already set keep their
            // values.
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_Callus:
                // Placing a call needs CALL_PHONE at run time. Without it, this tap only asks for
                // the permission, with the result going to the activity under request code 212.
                // The user must then tap again to call.
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {

                    // Permission is not granted
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.CALL_PHONE}, 212);

                } else {
                    // Permission has already been granted
                    Intent i = new Intent(Intent.ACTION_CALL);
                    // ACTION_CALL dials at once, using the phone value read fresh from
                    // preferences.
                    i.setData(Uri.parse("tel:" + sharedPreferences.getString(XP_Reward.PHONE,null)));
                    startActivity(i);
                }
                break;
            case R.id.btnEmailus:
                final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                // The "message/rfc822" type narrows the choice to apps that handle email messages.
                emailIntent.setType("message/rfc822");
                String[] arr = {sharedPreferences.getString(XP_Reward.EMAIL,null)};
                emailIntent.putExtra(Intent.EXTRA_EMAIL, arr);
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                try {
                    // The chooser lets the user pick a client. If no app can take the intent, the
                    // catch shows a toast instead of crashing.
                    startActivity(Intent.createChooser(emailIntent, "Choose an email client"));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getActivity(), "No email client installed", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
}

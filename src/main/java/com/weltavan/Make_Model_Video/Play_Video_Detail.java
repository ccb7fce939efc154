package com.weltavan.Make_Model_Video;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weltavan.R;

/** Plays the video picked in Play_Videos: prefs "embededid" is a YouTube embed id. */
public class Play_Video_Detail extends Fragment {

    public static final String EMBED_URL = "https://www.youtube.com/embed/";

    private WebView webView;
    private SharedPreferences sharedPreferences;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.play_video_detail, container, false);
        sharedPreferences = getActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        webView = (WebView) view.findViewById(R.id.webViewPlayVideo);
        webView.setWebViewClient(new WebViewClient());
        // the embed player needs JavaScript, and a chrome client to play HTML5 video
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(EMBED_URL + sharedPreferences.getString("embededid", null));
        return view;
    }

    /** stops the playback when the screen is left */
    @Override
    public void onDestroyView() {
        webView.destroy();
        super.onDestroyView();
    }
}

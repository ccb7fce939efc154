/*
 * Builds the make/model video list from a JSON array kept in the my_prefs preferences under
 * DashBoard_MyPCP.json_Videos, turning each object into a map of title, image URL and embed id for
 * Play_Videos_Adaptor. onCreateView binds the views and preferences first, and onViewCreated then
 * fills the list. A saved scroll position under chatPos is restored unless chatPosBoolean is
 * false. The back key clears that position, sets the flag to false and swaps the drawer back to
 * DashBoard_MyPCP.
 */
package com.weltavan.Make_Model_Video;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.weltavan.Adaptor_MYPCP.Play_Videos_Adaptor;
import com.weltavan.Navigation_Drawer.DashBoard_MyPCP;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Make/Model videos: the list DashBoard_MyPCP saved from customerhome's CarVideos. */
public class Play_Videos extends Fragment {

    /**
     * These keys read each JSON video object and also name its fields in the row map; EMBEDED_ID
     * is the same string as the prefs key Play_Video_Detail reads the embed id from.
     */
    public static final String VIDEO_TITLE = "VideoTitle";
    public static final String VIDEO_IMAGE = "ImageURL";
    public static final String EMBEDED_ID = "embededid";

    ListView listView_Videos;
    ArrayList<HashMap<String, String>> arrayList;
    private TextView tvNoVideos;
    private SharedPreferences sharedPreferences;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.play_videos, container, false);
        sharedPreferences = getActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        tvNoVideos = (TextView) view.findViewById(R.id.tvNoVideos);
        listView_Videos = (ListView) view.findViewById(R.id.lvPlayVideos);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fresh list is made each time the view is created, so coming back to the fragment does
        // not append the videos a second time.
        arrayList = new ArrayList<>();
        setData_ListView();
    }

    private void setData_ListView() {
        try {
            // Each element must hold VideoTitle, ImageURL and embededid. getString throws
            // JSONException on a missing key, which ends the loop before any adapter is set.
            JSONArray jsonArray = new JSONArray(sharedPreferences.getString(DashBoard_MyPCP.json_Videos, null));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put(VIDEO_TITLE, object.getString(VIDEO_TITLE));
                hashMap.put(VIDEO_IMAGE, object.getString(VIDEO_IMAGE));
                hashMap.put(EMBEDED_ID, object.getString(EMBEDED_ID));
                arrayList.add(hashMap);
            }
            Play_Videos_Adaptor adapter = new Play_Videos_Adaptor(getActivity(), arrayList);
            // An empty stored array gives an adapter count of 0, so the no-videos text is shown
            // instead of an empty list.
            if (adapter.getCount() != 0) {
                listView_Videos.setAdapter(adapter);
            } else {
                tvNoVideos.setVisibility(View.VISIBLE);
            }
            // chatPosBoolean defaults to true, so the saved row is restored unless the back
            // handler below has set it to false; chatPos defaults to the first row.
            if (sharedPreferences.getBoolean("chatPosBoolean", true)) {
                listView_Videos.setSelection(sharedPreferences.getInt("chatPos", 0));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The root view must be focusable and hold focus to get key events, otherwise the back key
        // never reaches the listener below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the press of back is handled, and returning true consumes it here; other
                // keys and the release fall through.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.remove("chatPos");
                    editor.putBoolean("chatPosBoolean", false);
                    editor.apply();
                    ((Drawer_MyPCP) getActivity()).getFragment(new DashBoard_MyPCP(), -2);
                    return true;
                }
                return false;
            }
        });
    }
}

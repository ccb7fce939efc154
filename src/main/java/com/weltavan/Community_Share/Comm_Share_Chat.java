/*
 * Shows the comm_share_new layout, whose save button asks the host Drawer_MyPCP to replace this
 * screen with CommunityShare. The cast works only when this fragment is attached to a
 * Drawer_MyPCP.
 */
package com.weltavan.Community_Share;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.R;

public class Comm_Share_Chat extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.comm_share_new,container,false);
        Button saveChat=(Button)view.findViewById(R.id.saveChat);
        saveChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Drawer_MyPCP) getActivity()).getFragment(new CommunityShare(), -1);
            }
        });
        return view;
    }
}

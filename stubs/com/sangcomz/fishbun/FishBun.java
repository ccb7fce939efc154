// Stand-in for the FishBun library, which is not served here: FishBun.with(fragment)
// .setImageAdapter(adapter) starts the chain that opens the album (see FishBunCreator).
package com.sangcomz.fishbun;

import android.support.v4.app.Fragment;

import com.sangcomz.fishbun.adapter.image.ImageAdapter;

public class FishBun {

    final Fragment fragment;

    private FishBun(Fragment fragment) {
        this.fragment = fragment;
    }

    public static FishBun with(Fragment fragment) {
        return new FishBun(fragment);
    }

    public FishBunCreator setImageAdapter(ImageAdapter imageAdapter) {
        return new FishBunCreator(fragment, imageAdapter);
    }
}

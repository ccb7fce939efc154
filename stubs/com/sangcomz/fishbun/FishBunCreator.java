// Stand-in for the FishBun library, which is not served here: the album's options, then startAlbum(),
// which opens the album (ui.album.AlbumActivity) for the fragment with request code 27; the fragment
// gets the chosen images in onActivityResult as the extra "intent_path", an ArrayList<Uri>, as with
// the library.
package com.sangcomz.fishbun;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.sangcomz.fishbun.adapter.image.ImageAdapter;
import com.sangcomz.fishbun.ui.album.AlbumActivity;

public class FishBunCreator {

    public static final int ALBUM_REQUEST_CODE = 27;

    private final Fragment fragment;
    private final ImageAdapter imageAdapter;
    private boolean camera;
    private int spanCountPortrait = 3;
    private int spanCountLandscape = 5;
    private String messageLimitReached = "Full";

    FishBunCreator(Fragment fragment, ImageAdapter imageAdapter) {
        this.fragment = fragment;
        this.imageAdapter = imageAdapter;
    }

    public FishBunCreator setCamera(boolean camera) {
        this.camera = camera;
        return this;
    }

    public FishBunCreator setAlbumSpanCount(int portrait, int landscape) {
        spanCountPortrait = portrait;
        spanCountLandscape = landscape;
        return this;
    }

    public FishBunCreator textOnImagesSelectionLimitReached(String message) {
        messageLimitReached = message;
        return this;
    }

    public void startAlbum() {
        AlbumActivity.imageAdapter = imageAdapter;
        Intent intent = new Intent(fragment.getActivity(), AlbumActivity.class)
                .putExtra(AlbumActivity.EXTRA_CAMERA, camera)
                .putExtra(AlbumActivity.EXTRA_SPAN_PORTRAIT, spanCountPortrait)
                .putExtra(AlbumActivity.EXTRA_SPAN_LANDSCAPE, spanCountLandscape)
                .putExtra(AlbumActivity.EXTRA_LIMIT_MESSAGE, messageLimitReached);
        fragment.startActivityForResult(intent, ALBUM_REQUEST_CODE);
    }
}

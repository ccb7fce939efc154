// Stand-in for the FishBun library, which is not served here: how the album loads a thumbnail.
package com.sangcomz.fishbun.adapter.image;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

public interface ImageAdapter {
    void loadImage(Context context, ImageView target, Uri loadUrl);
}

// Stand-in for the FishBun library, which is not served here: the album's thumbnails through Picasso.
package com.sangcomz.fishbun.adapter.image.impl;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.sangcomz.fishbun.adapter.image.ImageAdapter;
import com.squareup.picasso.Picasso;

public class PicassoAdapter implements ImageAdapter {

    @Override
    public void loadImage(Context context, ImageView target, Uri loadUrl) {
        Picasso.with(context).load(loadUrl).fit().centerCrop().into(target);
    }
}

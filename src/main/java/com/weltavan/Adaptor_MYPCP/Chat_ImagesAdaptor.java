/*
 * Shows a list of drawable resource IDs as a RecyclerView of cropped images, where the list passed
 * to the constructor supplies both the item count and, by position, each row's image.
 */
package com.weltavan.Adaptor_MYPCP;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.weltavan.R;

import java.util.ArrayList;

public class Chat_ImagesAdaptor extends RecyclerView.Adapter<Chat_ImagesAdaptor.MyViewHolder> {

    /**
     * Holds drawable resource IDs, not paths, and is kept by reference, so caller edits show after
     * the adapter is notified.
     */
    ArrayList<Integer> arr_Path;
    int flag = 0;
    Context context;
    private Bitmap bitmap;
    private int lastPosition = -1;


    public Chat_ImagesAdaptor(FragmentActivity context, ArrayList<Integer> arr_Path) {
        this.arr_Path = arr_Path;
        this.context = context;
    }


    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup viewGroup, int i) {
        View v;
        v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.chat_image, viewGroup, false);


        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder myViewHolder, int i) {


        // Position i indexes arr_Path directly, so the list must not shrink unnotified or get
        // throws IndexOutOfBoundsException.
        myViewHolder.imghorizontal.setImageResource(arr_Path.get(i));
        // CENTER_CROP fills the view, trimming edges of images with a different aspect ratio.
        myViewHolder.imghorizontal.setScaleType(ImageView.ScaleType.CENTER_CROP);

    }

    @Override
    public int getItemCount() {
        return arr_Path.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout relative_Recycle;
        ImageView imghorizontal;

        public MyViewHolder(final View view) {
            super(view);

            // Each chat_image layout must contain imgChat, or this field is null and binding
            // fails.
            imghorizontal = (ImageView) view.findViewById(R.id.imgChat);
            relative_Recycle = (RelativeLayout) view.findViewById(R.id.chat_Relative);
        }
    }
}

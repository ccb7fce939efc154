/*
 * Shows a horizontal strip of picture thumbnails, one per map in the list, where each map's
 * "glovie_img" is either a web URL loaded through Picasso or a local file path that is decoded,
 * downsampled and rotated by its EXIF tag here. Binding a local path relies on the shared bitmap
 * field: decodeFile's result is stored there first, and rotateImage then transforms that field, so
 * the two calls must stay in that order. Tapping a thumbnail opens an image dialog through
 * AlertDialogue. Tapping the delete icon asks for confirmation, adds a remote image's document id
 * to AddFile_Glovie.strDelete_Image, and removes the row from the list.
 */
package com.weltavan.Adaptor_MYPCP;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltavan.Alert_Dialogue.AlertDialogue;
import com.weltavan.Profile_MYPCP.AddFile_Glovie;
import com.weltavan.Profile_MYPCP.Glovie;
import com.weltavan.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class Horizontal_RecycleAdaptor extends RecyclerView.Adapter<Horizontal_RecycleAdaptor.ViewHolder> {

    FragmentActivity context;
    private int lastPosition = -1;
    /**
     * Scratch bitmap handed from decodeFile to rotateImage during a bind; it holds only the most
     * recently bound local image.
     */
    private Bitmap bitmap;
    int flag = 0;
    private ImageView imgDelete;
    ArrayList<String> arr_Path;
    /**
     * Adapter position of the holder clicked last, written in ViewHolder.onClick.
     */
    int pos;
    /**
     * Backing data, removed from in place on delete; each map is read for "glovie_img" and, when
     * deleting, "glovie_doc_id".
     */
    ArrayList<HashMap<String, String>> arrayList;

    public Horizontal_RecycleAdaptor(FragmentActivity context, ArrayList<String> arr_Path, ArrayList<HashMap<String, String>> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a pooled holder is reused only for the same
        // position; this is why a delete clears the recycled view pool once positions shift.
        return position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view1 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recylcler_item, viewGroup, false);
        ViewHolder ho = new ViewHolder(view1);
        return ho;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewholder, int i) {
        final HashMap<String, String> hash_Map = arrayList.get(i);
        Log.d("json", hash_Map.get("glovie_img"));
        // URLs starting with "http" go to Picasso, which shows the placeholder until loading
        // finishes; anything else is treated as a file path on the device.
        if (hash_Map.get("glovie_img").startsWith("http")) {
            Picasso.with(context).load(hash_Map.get("glovie_img")).placeholder(R.drawable.placeholder_glovie).into(viewholder.imghorizontal);
        } else {
            // If the file cannot be decoded this yields null, and rotateImage then hits a caught
            // exception and returns that null, leaving the ImageView without a bitmap.
            bitmap = decodeFile(hash_Map.get("glovie_img"));
            Bitmap rotatedBitmap = rotateImage(hash_Map.get("glovie_img"));
            viewholder.imghorizontal.setImageBitmap(rotatedBitmap);
        }
        viewholder.imghorizontal.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    private void dilague_Delete(String glovie_img, String doc_id, final int pos) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        // Not cancelable, so the dialog closes only through the Delete or Close button.
        builder.setMessage("Are you sure you want to delete this picture?")
                .setCancelable(false)
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        if (glovie_img.startsWith("http")) {
                            // Only remote images have a server document to delete; ids are
                            // appended comma-separated, so the string grows as ",id1,id2" after
                            // two deletions.
                            AddFile_Glovie.strDelete_Image = AddFile_Glovie.strDelete_Image + "," + doc_id;
                        }
                        try {
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    arrayList.remove(pos);
                                    notifyItemRemoved(pos);
                                    // Rebinds every item after the removed one so their stored
                                    // positions match again; with 5 items and pos 1 removed, the
                                    // count is 4 and positions 1 to 3 are rebound.
                                    notifyItemRangeChanged(pos, getItemCount() - pos);
                                    // Pooled holders were created for the old position-based view
                                    // types, so they are dropped rather than reused for shifted
                                    // items.
                                    AddFile_Glovie.recyclerView.getRecycledViewPool().clear();
                                }
                            });
                        } catch (IndexOutOfBoundsException e) {
                            notifyDataSetChanged();
                            AddFile_Glovie.recyclerView.getRecycledViewPool().clear();
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                    }
                });
        View customTitleView = context.getLayoutInflater().inflate(R.layout.dialogue_titleview, null);
        builder.setCustomTitle(customTitleView);
        TextView titleText = (TextView) customTitleView.findViewById(R.id.tvDialogueTitle);
        titleText.setText("Delete Glovie Picture");
        context.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_slide;
        builder.show();
    }


    //Decode the Image
    public static Bitmap decodeFile(String ImagePath) {
        try {
            //Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // This first pass reads only outWidth and outHeight and allocates no pixels.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(ImagePath, o);

            //The new size we want to scale to
            final int REQUIRED_SIZE = 150;
            //Find the correct scale value. It should be the power of 2.
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            while (true) {
                // Halves while both halves stay at least 150: a 1200x900 image goes to 600x450
                // (scale 2), then 300x225 (scale 4), then stops because 225/2 is below 150. An
                // unreadable file leaves the sizes at -1, so the loop stops at scale 1.
                if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            // The second pass decodes the pixels with inSampleSize applied, so the 1200x900
            // example comes back at about 300x225.
            return BitmapFactory.decodeFile(ImagePath, o2);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    //Rotate the Image
    public Bitmap rotateImage(String imagePath) {
        try {
            int orientation;
            ExifInterface exif = new ExifInterface(imagePath);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            Matrix matrix = new Matrix();
            // Only 90, 180 and 270 add a rotation; any other tag, including a missing one, goes
            // through the default branch with an identity matrix and keeps the orientation.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                            matrix, true);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                            matrix, true);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                            matrix, true);
                    break;

                default:
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                            matrix, true);
                    break;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RelativeLayout relative_Recycle;
        ImageView imghorizontal;

        public ViewHolder(View itemView) {
            super(itemView);


            imghorizontal = (ImageView) itemView.findViewById(R.id.imgRecycler);
            imgDelete = (ImageView) itemView.findViewById(R.id.img_Delete_recycle);
            relative_Recycle = (RelativeLayout) itemView.findViewById(R.id.relative_Recycle);
            imgDelete.setOnClickListener(this);
            imghorizontal.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            // NO_POSITION comes back while the holder is being removed or is awaiting layout, and
            // the click is then ignored rather than indexing the list.
            pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION)
                return;
            HashMap<String, String> hash_Map = arrayList.get(pos);
            switch (v.getId()) {
                case R.id.img_Delete_recycle:
                    dilague_Delete(hash_Map.get("glovie_img"), hash_Map.get("glovie_doc_id"), pos);
                    break;

                case R.id.imgRecycler:
                    // Passes Glovie's current editOrNot and uploadImages values along with the
                    // tapped image's path or URL.
                    new AlertDialogue(context).dialogueGlovie_Image(context, Glovie.editOrNot, Glovie.uploadImages, hash_Map.get("glovie_img"),"G");
                    break;
            }
        }
    }
}

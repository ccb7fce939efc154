/*
 * Decodes an image from a content URI in two passes. The first pass reads only the dimensions. The
 * second decodes pixels with a sample size computed from them for an 800x640 target. The result is
 * rotated to match the EXIF orientation. Each pass opens a fresh stream from the ContentResolver,
 * because a stream already read by the decoder is not rewound.
 */
package com.weltavan.Ancillary_Coverages;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentActivity;

import java.io.IOException;
import java.io.InputStream;

// Loads a captured photo scaled down and turned upright
public class GetImage_Path {

    public GetImage_Path(FragmentActivity activity) {
    }

    public Bitmap handleSamplingAndRotationBitmap(Context context, Uri selectedImage)
            throws IOException
    {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds, decodeStream fills outWidth and outHeight without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        InputStream imageStream = context.getContentResolver().openInputStream(selectedImage);
        BitmapFactory.decodeStream(imageStream, null, options);
        imageStream.close();


        // Calculate inSampleSize

        options.inSampleSize = calculateInSampleSize(options, 800, 640);
        // Switched back so the second decode returns a bitmap, at 1/inSampleSize of each
        // dimension.
        options.inJustDecodeBounds = false;
        imageStream = context.getContentResolver().openInputStream(selectedImage);
        Bitmap img = BitmapFactory.decodeStream(imageStream, null, options);

        img = rotateImageIfRequired(context, img, selectedImage);
        return img;
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        // Starts at 2, so even an image already within 800x640 is decoded at half size.
        int inSampleSize = 2;

        if (height > reqHeight || width > reqWidth)
        {
            // Rounded ratios of actual to requested size. For example, 3264x2448 gives
            // round(2448/640)=4 and round(3264/800)=4.
            int halfHeight = Math.round((float) height / (float) reqHeight);
            int halfWidth = Math.round((float) width / (float) reqWidth);

            // The smaller ratio is taken, so neither side is shrunk more than its own ratio asks.
            if (halfHeight >= halfWidth)
                inSampleSize = halfWidth;
            else
                inSampleSize = halfHeight;

            float totalPixels = width * height;

            // Anything more than 2x the requested pixels we'll sample down further
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;

            // Raises the sample until the decoded pixel count is at most 800*640*2 = 1,024,000. In
            // the example, 7,990,272/16 = 499,392 already fits, so 4 stays.
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap)
            {
                inSampleSize++;
            }

        }

        return inSampleSize;
    }

    private static Bitmap rotateImageIfRequired(Context context, Bitmap img, Uri selectedImage) throws IOException
    {
        InputStream input = context.getContentResolver().openInputStream(selectedImage);
        ExifInterface ei;
        // API 24 and later read EXIF from the stream; older versions use the URI's path as a file
        // path.
        if (Build.VERSION.SDK_INT > 23)
            ei = new ExifInterface(input);
        else
            ei = new ExifInterface(selectedImage.getPath());

        // A missing orientation tag counts as normal, so the bitmap is returned unrotated.
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        switch (orientation)
        {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateImage(img, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateImage(img, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateImage(img, 270);
            default:
                return img;
        }
    }

    private static Bitmap rotateImage(Bitmap img, int degree)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Rotation swaps width and height for 90 and 270 degrees. The source bitmap is recycled,
        // so callers must use only the returned one.
        Bitmap rotatedImg = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
        img.recycle();
        return rotatedImg;
    }
}

package com.dorrolio.economics.utils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.IOException;
import java.io.OutputStream;

import timber.log.Timber;

/**
 * Saves report images into the device's pictures through the media store.
 */
public class ImageSaver {

    private static final String TAG = "ImageSaver";

    /**
     * Writes the bitmap as a JPEG into the pictures collection and tells the user how it went. A
     * null bitmap (an image that has not loaded yet) saves nothing.
     */
    public static void saveImageToDevice(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            Timber.tag(TAG).d("No image to save");
            return;
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "report_image_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Older versions place the file in the pictures collection by themselves.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        }

        boolean saved = false;
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri != null) {
            try (OutputStream outputStream = context.getContentResolver().openOutputStream(uri)) {
                saved = outputStream != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            } catch (IOException e) {
                Timber.e(e, "Saving the image failed");
            }
            // A half written entry is removed again.
            if (!saved) {
                context.getContentResolver().delete(uri, null, null);
            }
        }

        Toast.makeText(context, saved ? "Image saved to your pictures" : "The image could not be saved", Toast.LENGTH_SHORT).show();
    }
}

/*
 * On the first finger-down on the save button, crops the image from the activity's PinchImageView,
 * compresses it at quality 90 in activity.format into a new time-stamped file under the app's
 * private files directory, and finishes the activity. On success the result is RESULT_OK with an
 * intent whose action and "image-path" extra both hold the file URI string. If the file cannot be
 * written the result is RESULT_CANCELED; any other exception finishes without setting a result.
 */
package in.peltatia.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

final class SaveTouchListener implements View.OnTouchListener {
    private final CropImage activity;
    SaveTouchListener(final CropImage cropImage) { activity = cropImage; }

    @Override
    public final boolean onTouch(final View v, final MotionEvent m) {
        if(m.getAction() == MotionEvent.ACTION_DOWN)
            try {
                Bitmap croppedImage = activity.imageView.cropBitmap();
                OutputStream outputStream = null;
                // The millisecond time stamp gives each save its own file name.
                File file = activity.getApplicationContext().getFileStreamPath("tmp_avatar_" + String.valueOf(System.currentTimeMillis()) + ".jpg");


                Uri imageUri = Uri.fromFile(file);
                if(imageUri!=null) {

                    try {
                        outputStream = new FileOutputStream(file);
                        croppedImage.compress(activity.format, 90, outputStream);
                    } catch (IOException ex) {
                        Log.e("CropImage", "Cannot open file: " + imageUri, ex);
                        activity.setResult(Activity.RESULT_CANCELED);
                        activity.finish();
                        return true;
                    } finally {
                        // Also runs before the return in the catch block, so the stream is closed
                        // on both paths.
                        closeQuietly(outputStream);
                    }

                    Bundle extras = new Bundle();

                    Intent intent = new Intent(imageUri.toString());
                    intent.putExtras(extras);
                    intent.putExtra("image-path", imageUri.toString());
                    activity.setResult(Activity.RESULT_OK, intent);
                    // Recycled only after compress has written the file.
                    croppedImage.recycle();

                    activity.finish();
                }else{
                    Log.e("CropImage", "not defined image url");
                    croppedImage.recycle();

                    activity.finish();

                }

            }catch(Exception e){
                activity.finish();
            }
        // Returns true for every event so the button's own touch handling never runs.
        return true;
    }

    /**
     * Ignores close errors and accepts null, since the stream may never have been opened.
     */
    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Throwable t) {
            // ignore
        }
    }
}

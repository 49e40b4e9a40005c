/*
 * Activity that loads an image from the file path in the "image-path" extra, shows it in a
 * PinchImageView for zooming, panning and placing a crop frame, and ends through two touch
 * listeners. Loading decodes a downsampled bitmap and turns it upright from its EXIF orientation.
 * SaveTouchListener reads imageView and format to return the cropped file, DiscardTouchListener
 * cancels, and TouchDelegateSetup, posted after layout, widens both buttons' touch areas through
 * touchDelegate.
 */
package in.peltatia.simplecropimage;

import android.app.Activity;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import in.peltatia.b.TouchDelegateGroup;
import in.peltatia.oort.R;
import in.peltatia.ui.custom.TypefaceButton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class CropImage extends Activity {

    /**
     * Read by SaveTouchListener when compressing the cropped bitmap.
     */
    Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;

    /**
     * The downsampling in decodeBitmap uses its own literal 1024 rather than this field.
     */
    final int maxSize = 1024; //max images size to be


    Uri imageUri;
    String imagePath;
    PinchImageView imageView;
    ContentResolver resolver;
    TypefaceButton saveButton,discardButton;

    TouchDelegateGroup touchDelegate;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Log.i("CropImage","CROP IMAGE OnCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.cropimage_activity);


        imageView = (PinchImageView)findViewById(R.id.pinchimageView);
        resolver = getContentResolver();
        Bundle extras = getIntent().getExtras();
        // Without extras or a path the view stays empty, but both buttons are still wired below.
        if (extras != null)
            if(extras.getString("image-path")!=null) {
                imagePath = extras.getString("image-path");
                Log.i("CropImage","CROP IMAGE PATH");
                Log.i("CropImage",imagePath);
                imageUri = pathToUri(imagePath);
                Bitmap bitmap = decodeBitmap(imagePath);
                if(bitmap==null){
                    Log.i("CropImage","CROP IMAGE NULL BITMAP");
                    Toast.makeText(this, getResources().getString(R.string.crop_image_error_load_img), Toast.LENGTH_SHORT).show();
                    // finish only requests closing; execution continues, so setImageBitmap below
                    // also runs, with a null bitmap.
                    this.finish();
                }

                imageView.setImageBitmap(bitmap);
            }

        discardButton = (TypefaceButton)findViewById(R.id.discard);
        discardButton.setOnTouchListener(new DiscardTouchListener(this));

        saveButton = (TypefaceButton) findViewById(R.id.save);
        saveButton.setOnTouchListener(new SaveTouchListener(this));


        // Both buttons' touch delegates are hosted on the save button's grandparent view.
        final View parent = (View)(saveButton.getParent().getParent());
        //expand buttons area once the layout is done
        parent.post(new TouchDelegateSetup(this,parent));
    }

    private static Uri pathToUri(String fileName){
        return Uri.fromFile(new File(fileName));
    }


    /**
     * Opens the file twice: the first pass reads only the dimensions, the second decodes with the
     * chosen sample size. Returns null when the file cannot be opened.
     */
    private Bitmap decodeBitmap(String fileName){
        Uri uri = pathToUri(fileName);
        Bitmap tempBitmap = null;
        try {
            InputStream input = resolver.openInputStream(uri);
            BitmapFactory.Options onlyBoundsOptioins = new BitmapFactory.Options();
            onlyBoundsOptioins.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(input, null, onlyBoundsOptioins);
            input.close();
            //power-of-two sample size derived from the larger side and a 1024 px limit
            int sampleSize = 1;
            // Example: a 3000 px side gives 1024/3000 ≈ 0.341, log ratio ≈ 1.55, rounded to 2,
            // sample size 4 and a 750 px result; images up to 1024 px keep sample size 1.
            if (onlyBoundsOptioins.outHeight > 1024 || onlyBoundsOptioins.outWidth > 1024) {
                sampleSize = (int) Math.pow(2.0,
                        (int) Math.round(Math.log(1024.0 / Math.max(onlyBoundsOptioins.outHeight, onlyBoundsOptioins.outWidth)) / Math.log(0.5)));
            }
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inSampleSize = sampleSize;
            // The first stream was consumed by the bounds pass and closed, so a fresh one is
            // opened.
            input = resolver.openInputStream(uri);
            tempBitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
            input.close();
            //rotate according to the stored orientation so the picture is shown upright
            tempBitmap = applyExifOrientation(tempBitmap, uri);
        } catch (FileNotFoundException e){
            Log.e("CropImage", "file "+ fileName + " not found");
        } catch (IOException e){
            Log.e("CropImage", "file "+ fileName + " not found");
        }
        return tempBitmap;
    }


    /**
     * Reads the orientation through uri.getPath(), so it works on file URIs. If reading fails the
     * orientation stays 0 and nothing rotates; only the 90, 180 and 270 degree values rotate, and
     * mirrored orientations pass through unchanged. A rotated copy replaces the input, which is
     * recycled, so callers must use only the returned bitmap.
     */
    private static Bitmap applyExifOrientation(Bitmap bitmap, Uri uri) {
        int orientation = 0;
        try {
            ExifInterface exif = new ExifInterface(uri.getPath());
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int rotationAngle = 0;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) rotationAngle = 90;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_180) rotationAngle = 180;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_270) rotationAngle = 270;
        if(rotationAngle!=0){
            Matrix matrix = new Matrix();
            matrix.postRotate(rotationAngle);
            Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
            bitmap = rotateBitmap;
        }
        return bitmap;
    }

}

/*
 * Turns the result of an image pick into a bitmap for the emergency report screen, whether it came
 * from the camera into a temp file in the external cache or from the gallery as a content Uri.
 * getImageFromResult drives the flow: it decides the source, records the file size in whole
 * megabytes in the static sizeInMb, and publishes the path and Uri into static fields of
 * EmergencyInformFragment2. It then decodes a subsampled bitmap and rotates it upright, using EXIF
 * data for camera files and the MediaStore orientation column for gallery images. decodeBitmap
 * reads sizeInMb, so it depends on getImageFromResult having run first.
 */
package com.melralor.mooestroaiep.emergencyinform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ImagePicker {

    public static int minWidthQuality = 400;

    /**
     * Size of the last picked image in whole megabytes, rounded down by integer division; written
     * by getImageFromResult and read by decodeBitmap.
     */
    static long sizeInMb;
    private static final String TAG = "ImagePicker";
    private static final String TEMP_IMAGE_NAME = "tempImage";
    private static final int DEFAULT_MIN_WIDTH_QUALITY = 400;

    /**
     * Gets the bitmap of the selected image from the result
     * @return Bitmap of selected Image
     */
    public static Bitmap getImageFromResult(Context context, int resultCode,
                                            Intent imageReturnedIntent) {
        Log.d(TAG, "getImageFromResult, resultCode: " + resultCode);
        Bitmap bm = null;
        // Computed before the result code check because the camera test below compares the
        // returned Uri with this file's path.
        File imageFile = getTempFile(context);
        if (resultCode == Activity.RESULT_OK) {
            Uri selectedImage;
            // The image counts as a camera capture when there is no intent, no data Uri, or the
            // data Uri's text contains the temp file path; only otherwise is the data Uri treated
            // as a gallery pick.
            boolean isCamera = (imageReturnedIntent == null ||
                    imageReturnedIntent.getData() == null  || imageReturnedIntent.getData().toString().contains(imageFile.toString()) );
            Log.d(TAG, "isCamera, isCamera: " + isCamera);
            if (isCamera) {     /** CAMERA **/
                selectedImage = Uri.fromFile(imageFile);
                // Integer division floors the size: a 5,000,000-byte file gives 5000000 / 1048576
                // = 4, and anything under 1 MiB gives 0.
                sizeInMb = imageFile.length()/(1024 * 1024);
                Log.d("===sizeInMb",  "===sizeInMb" + sizeInMb);
            } else {            /** ALBUM **/
                selectedImage = imageReturnedIntent.getData();
                // A null path becomes an empty File name, whose length is 0, so the size is then
                // recorded as 0.
                String path = ImagePicker.getPath(context, selectedImage);
                File file = new File(path != null ? path : "");
                sizeInMb = file.length()/(1024 * 1024);
                Log.d("===sizeInMb123",  "===sizeInMb123 : " + sizeInMb);
            }

            // The temp file's path is stored even for gallery picks, while imageUri below holds
            // the Uri actually decoded.
            EmergencyInformFragment2.imagePath = imageFile.getAbsolutePath();

            EmergencyInformFragment2.imageUri = selectedImage;
            Log.d(TAG, "selectedImage: " + selectedImage);
            // Decoding happens before rotation, so rotate works on the smaller subsampled bitmap;
            // a null bitmap from a failed decode passes through rotate unchanged.
            bm = getImageResized(context, selectedImage);
            int rotation = getRotation(context, selectedImage, isCamera);
            bm = rotate(bm, rotation);
        }
        return bm;

    }

    /**
     * Get a file object to save temp image file
     */
    private static File getTempFile(Context context) {
        // The file is only named here, not created; mkdirs makes sure its cache directory exists
        // so a later write to it can succeed.
        File imageFile = new File(context.getExternalCacheDir(), TEMP_IMAGE_NAME);
        imageFile.getParentFile().mkdirs();
        return imageFile;
    }

    private static Bitmap decodeBitmap(Context context, Uri selectedImage, int sampleFactor) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Subsampling applies only to images of 4 MB or more, since sizeInMb is a floored whole
        // number: a value of 3 still decodes at full size.
        if (sizeInMb > 3) {
            options.inSampleSize = sampleFactor;
        } else {
            options.inSampleSize = 1;
        }
        AssetFileDescriptor fileDescriptor = null;

        try {
            fileDescriptor = context.getContentResolver().openAssetFileDescriptor(selectedImage, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Bitmap actuallyUsableBitmap = BitmapFactory.decodeFileDescriptor( fileDescriptor.getFileDescriptor(), null, options);
        Log.d("==fileDescriptor==",  "====fileDescriptor.getFileDescriptor()==" + fileDescriptor.getFileDescriptor());
        Log.d(TAG, options.inSampleSize+" sample method bitmap ... " +
                actuallyUsableBitmap.getWidth() + " " + actuallyUsableBitmap.getHeight());
        return actuallyUsableBitmap;
    }

    private static Bitmap decodeBitmap1(Context context, Uri selectedImage) {
        BitmapFactory.Options options = new BitmapFactory.Options();
            AssetFileDescriptor fileDescriptor = null;
        try {
            fileDescriptor = context.getContentResolver().openAssetFileDescriptor(selectedImage, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Bitmap actuallyUsableBitmap = BitmapFactory.decodeFileDescriptor( fileDescriptor.getFileDescriptor(),null,options);
        Log.d(TAG, options.inSampleSize+" sample method bitmap ... " +
                actuallyUsableBitmap.getWidth() + " " + actuallyUsableBitmap.getHeight());
        return actuallyUsableBitmap;
    }

    /**
     * return the resized Bitmap
     */
    private static Bitmap getImageResized(Context context, Uri selectedImage) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A fixed sample size of 5 asks the decoder to subsample each dimension, shrinking memory
        // use whatever the file size; unlike decodeBitmap, sizeInMb plays no part here.
        options.inSampleSize = 5;
        Bitmap bitmap = null;
        AssetFileDescriptor fileDescriptor = null;
        try
        {
            fileDescriptor = context.getContentResolver().openAssetFileDescriptor(selectedImage, "r");
            bitmap = BitmapFactory.decodeFileDescriptor(
                    fileDescriptor.getFileDescriptor(), null, options);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally{
            // The descriptor is closed in finally so it is released whether or not decoding
            // succeeded; a FileNotFoundException leaves the bitmap null.
            if (fileDescriptor != null) {
                try {
                    fileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    private static int getRotation(Context context, Uri imageUri, boolean isCamera) {
        int rotation;
        if (isCamera) {
            rotation = getRotationFromCamera(context, imageUri);
        } else {
            rotation = getRotationFromGallery(context, imageUri);
        }
        Log.d(TAG, "Image rotation: " + rotation);
        return rotation;
    }

    private static int getRotationFromCamera(Context context, Uri imageFile) {
        int rotate = 0;
        try {

            context.getContentResolver().notifyChange(imageFile, null);
            // ExifInterface reads from a filesystem path, so this works with the file Uri built
            // for camera captures; any failure is caught below and leaves 0.
            ExifInterface exif = new ExifInterface(imageFile.getPath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            // Only the three pure rotation tags map to degrees; normal, mirrored and missing
            // orientations all stay at 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotate;
    }

    public static int getRotationFromGallery(Context context, Uri imageUri) {
        int result = 0;
        String[] columns = { MediaStore.Images.Media.ORIENTATION };
        Cursor cursor = null;
        try {
            // A null cursor and any exception from the query or read leave the result at 0,
            // meaning no rotation.
            cursor = context.getContentResolver().query(imageUri, columns, null, null, null);
            if (cursor == null) {
                return result;
            }

            cursor.moveToFirst();

            int orientationColumnIndex = cursor.getColumnIndex(columns[0]);
            result = cursor.getInt(orientationColumnIndex);
        } catch (Exception e) {
                 //Do nothing
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * rotate bitmap image based on rotation value
     */
    private static Bitmap rotate(Bitmap source, int degrees) {
        // Zero degrees or a null source returns the same object; otherwise a new filtered bitmap
        // is created, e.g. 90 degrees turns a 600x800 bitmap into 800x600.
        if (degrees != 0 && source != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            return Bitmap.createBitmap(source, 0, 0,
                    source.getWidth(), source.getHeight(), matrix, true);
        }
        return source;
    }

    /**
     * Resolves a Uri to a filesystem path through the MediaStore DATA column; when the resolver
     * returns no cursor, the Uri's own path part is used instead.
     */
    public static String getPath(Context context, Uri uri) {
        String result = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query( uri, proj, null, null, null);
        if(cursor != null){
            try {
                cursor.moveToFirst();
                int column_index = cursor.getColumnIndex(proj[0]);
                result = cursor.getString(column_index);
            } finally {
                cursor.close();
            }
        } else {
            result = uri.getPath();
        }
        return result;
    }
}

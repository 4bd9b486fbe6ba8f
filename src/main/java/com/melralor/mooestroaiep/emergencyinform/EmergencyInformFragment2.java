/*
 * Lets a user type a short emergency message, optionally attach a photo from the camera or
 * gallery, crop it, and send both to a web service. Picked images come back in onActivityResult
 * and are shown in the preview. After the cropper returns, the crop file is decoded and stored as
 * a Base64 JPEG in encodedImage. callMashup reads that field and the text field to build the
 * request for EmergencyInformTask. The host activity, dialogs and the text field are kept in
 * static fields so that the task can show the final alert through showAlertTask, and onDestroyView
 * clears them again.
 */
package com.melralor.mooestroaiep.emergencyinform;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.Constants;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.utils.Action;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;

public class EmergencyInformFragment2 extends FragmentMelralor {

    /**
     * Shared builder that onCreateView, showAlert and showAlertTask each overwrite, so it holds
     * whichever dialog was built last.
     */
    public static AlertDialog.Builder alert;
    /**
     * Static so the static showAlertTask, called from EmergencyInformTask, can reach the host;
     * after onDestroyView it is null and showAlertTask returns without showing anything.
     */
    static EmergencyInformActivity activity;
    public static ActionBar mActionBar;

    /**
     * Static; callMashup reads the message from it, and onDestroyView compares it with its own
     * view to decide whether to clear the static fields.
     */
    static EditText editText;
    TextView countText;
    ImageView camera;
    ImageView openGallery;
    ImageView imageView;
    ImageView remove_selection;
    TextView attach_image_text;
    LinearLayout sendBtn;
    /**
     * Current attachment; null means no image, which removeSelectedImageBtn turns into the hidden
     * preview and the visible hint text.
     */
    private Bitmap imageBitmap = null;
    /**
     * Name of the camera output file inside the external cache directory, see getTempFile.
     */
    private static final String TEMP_IMAGE_NAME = "tempImage";
    /**
     * Shown and dismissed by EmergencyInformTask while the request runs; rebuilt each time the
     * view is created.
     */
    static ProgressDialog mProgressDialog;
    static Uri selectedImage;
    /**
     * Request codes matched in onActivityResult; the camera and gallery listeners both start with
     * PICK_IMAGE_ID, so both results land in the same branch.
     */
    private static int RESULT_LOAD_IMAGE = 2;
    final int PIC_CROP = 3;
    /**
     * Base64 JPEG of the cropped image; the empty string means no attachment, and callMashup then
     * omits the "image" parameter.
     */
    String encodedImage = "";

    byte[] imageBytes;
    static final int REQUEST_IMAGE_CAPTURE = 1;
    private static final int PICK_IMAGE_ID = 234;
    public static String imagePath;
    public static Uri imageUri;


    public EmergencyInformFragment2() {
        // Required empty public constructor
    }

    /**
     * Asks for confirmation only when the message has non-whitespace text; for example "   " trims
     * to length 0 and gets the empty-message alert instead.
     */
    private View.OnClickListener sendEmergency = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (editText.getText().toString().trim().length() > 0) {
                showAlertEmergency(getString(R.string.emergency_send_alert));
            } else {
                showAlert(getString(R.string.emergency_empty_alert));
            }
        }
    };

    /**
     * The camera needs the runtime CAMERA permission; request code 600 routes the answer to
     * onRequestPermissionsResult, which opens the camera once it is granted.
     */
    private View.OnClickListener openCamera = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 600);
            } else {
                openCamera();
            }
        }
    };

    private View.OnClickListener openGalery = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Picks from MediaStore's external images; the result returns under PICK_IMAGE_ID.
            Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            startActivityForResult(i, PICK_IMAGE_ID);

        }
    };

    /**
     * Starts the capture only if some app can handle the intent; otherwise nothing happens and no
     * feedback is shown.
     */
    private void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Installs a new default VM policy, replacing any earlier one, before a file URI is
            // handed to the camera app.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            takePictureIntent.putExtra("return-data", true);
            // The camera writes its image to the temp file in the external cache.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(getTempFile(getContext())));
            startActivityForResult(takePictureIntent, PICK_IMAGE_ID);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 600 is handled; answers for any other code are ignored.
        switch (requestCode) {
            case 600: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                }
                break;
            }

        }
    }

    /**
     * Dims the pressed view to half opacity and restores it on release or cancel; returning false
     * lets the click listener still receive the click.
     */
    private View.OnTouchListener onTouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setAlpha(0.5f);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                v.setAlpha(1);
            }

            return false;
        }
    };

    /**
     * Clears the whole attachment, meaning the bitmap, the Base64 payload and the preview, and
     * shows the hint text again.
     */
    private View.OnClickListener removeSelectedImage = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            imageView.setImageBitmap(null);
            imageBitmap = null;
            encodedImage = "";
            remove_selection.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            attach_image_text.setVisibility(View.VISIBLE);

        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.emergency_inform_view_style_1, container, false);
        // The host must be an EmergencyInformActivity, or this cast throws ClassCastException.
        activity = (EmergencyInformActivity) getActivity();
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.emergency_title);
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_emergency));


        editText = (EditText) view.findViewById(R.id.edit_text);
        countText = (TextView) view.findViewById(R.id.count_text);
        attach_image_text = (TextView) view.findViewById(R.id.attach_image_text);
        imageView = (ImageView) view.findViewById(R.id.image);
        camera = (ImageView) view.findViewById(R.id.camera);
        remove_selection = (ImageView) view.findViewById(R.id.remove_selection);
        openGallery = (ImageView) view.findViewById(R.id.openGallery);
        sendBtn = (LinearLayout) view.findViewById(R.id.send_button);

        camera.setOnClickListener(openCamera);
        openGallery.setOnClickListener(openGalery);
        remove_selection.setOnClickListener(removeSelectedImage);

        // imageBitmap is still null on a new instance, so this hides the preview and remove button
        // and shows the hint.
        removeSelectedImageBtn(imageBitmap);
        imageView.setVisibility(View.GONE);
        attach_image_text.setVisibility(View.VISIBLE);
        sendBtn.setOnClickListener(sendEmergency);

        //Cambio color al boton de enviar cuando se hace oprime de manera sostenida
        if (Constants.API > Build.VERSION_CODES.GINGERBREAD_MR1) {
            sendBtn.setOnTouchListener(onTouch);

        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Shows the live length; the toast fires only when the length is exactly 140, for
                // example on typing the 140th character, and not on later ones.
                countText.setText(String.valueOf(charSequence.length()));
                if (charSequence.length() == 140) {
                    Toast.makeText(getActivity(), R.string.emergency_max_limit, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        final String acceptText = getString(R.string.accept);
        String sending = getString(R.string.sending);
        //ProgresBar dialog
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(sending);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        // Default alert whose accept button finishes the host activity; showAlert and
        // showAlertTask later replace this builder.
        alert = new AlertDialog.Builder(getActivity())
                .setPositiveButton(acceptText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();

                    }
                });
        alert.setCancelable(false);

        return view;
    }

    /**
     * The parameter shadows the field, so callers choose which bitmap decides between showing the
     * preview with its remove button and showing the hint.
     */
    void removeSelectedImageBtn(Bitmap imageBitmap) {
        if (imageBitmap != null) {
            remove_selection.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
            attach_image_text.setVisibility(View.GONE);
        } else {
            remove_selection.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            attach_image_text.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Only the positive button sends through callMashup; the negative button just closes the
     * dialog.
     */
    private void showAlertEmergency(String txt) {
        final String acept = getString(R.string.accept);
        final String decline = getString(R.string.cancel);
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setMessage(txt);
        dialog.setNegativeButton(decline, null);
        dialog.setPositiveButton(acept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callMashup();
            }
        });
        dialog.show();
    }

    /**
     * Main method to trap pics
     *
     * @param requestCode
     * @param resultCode
     * @param data        *
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // REQUEST_IMAGE_CAPTURE branch: takes the bitmap from the "data" extra, shows it, then
        // opens the cropper.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            imageBitmap = (Bitmap) extras.get("data");
            int widthOfImage = imageBitmap.getWidth();
            int heightOfImage = imageBitmap.getHeight();

            imageView.setImageBitmap(imageBitmap);
            removeSelectedImageBtn(imageBitmap);
            performCrop();

        } else if (requestCode == RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK) {
            // Resolves the picked content URI to a file path through the DATA column, then decodes
            // that file.
            Uri selectedImage = data.getData();
            String[] filePath = {MediaStore.Images.Media.DATA};
            Cursor c = getActivity().getContentResolver().query(selectedImage, filePath, null, null, null);
            c.moveToFirst();
            int columnIndex = c.getColumnIndex(filePath[0]);
            String picturePath = c.getString(columnIndex);
            c.close();
            imageBitmap = BitmapFactory.decodeFile(picturePath);

            imageView.setImageBitmap(imageBitmap);

            removeSelectedImageBtn(imageBitmap);
        } else if (requestCode == PICK_IMAGE_ID) {
            final boolean getImage = ImagePicker.getImageFromResult(getActivity(), resultCode, data) != null;

            if (getImage) {

                imageBitmap = ImagePicker.getImageFromResult(getActivity(), resultCode, data);
                removeSelectedImageBtn(imageBitmap);
                performCrop();
            }

        } else if (requestCode == PIC_CROP) {
            // Shows the bitmap from the "data" extra stretched to the view with FIT_XY;
            // encodedImage is not changed here.
            if (resultCode == Activity.RESULT_OK) {
                //get the returned data
                Bundle extras = data.getExtras();
                //get the cropped bitmap
                Bitmap thePic = extras.getParcelable("data");
                //display the returned cropped image
                imageView.setImageBitmap(thePic);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            if (resultCode == Activity.RESULT_OK) {
                imageView.setImageURI(result.getUri());
                imageUri = result.getUri();
                imageBitmap = BitmapFactory.decodeFile(imageUri.getPath());
                removeSelectedImageBtn(imageBitmap);
                Log.d("===11111===", "====1111====" + imageBitmap);
                convertToBase64(imageBitmap);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                removeSelectedImageBtn(imageBitmap);
            } else if (result == null) {
                imageView.setImageBitmap(null);
                imageBitmap = null;
                encodedImage = "";
                remove_selection.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                attach_image_text.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Informational dialog with a no-op OK button, built on the static activity as its context.
     */
    public void showAlert(String txt){
        alert = new AlertDialog.Builder(activity);
        alert.setMessage(txt);
        alert.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {

                    }
                });
        alert.show();

    }

    /**
     * userId comes from the app's private SharedPreferences and is null if never stored; the
     * message is sent as typed, without trimming.
     */
    public void callMashup() {
        HashMap<String, Object> params = new HashMap<>();
        Context context = getActivity();
        SharedPreferences mSharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String userId = mSharedPreferences.getString("userId", null);

        params.put("userId", userId);
        params.put("message", editText.getText().toString());
        if (!encodedImage.equals("")) {
            params.put("image", encodedImage);
        }
        // The task shares this fragment's progress dialog and calls web service
        // "emergencyInformClientV4" with action GET_EMERGENCY_INFORM.
        EmergencyInformTask emergencyInformTask = new EmergencyInformTask(activity);
        emergencyInformTask.setmProgressDialog(mProgressDialog);
        emergencyInformTask.setKey("com.melralor.mooestroaiep.dashStudent");
        emergencyInformTask.executeTask(Action.GET_EMERGENCY_INFORM, "emergencyInformClientV4", params);
    }

    /**
     * Encodes at JPEG quality 100 with Base64.DEFAULT, which wraps lines. On OutOfMemoryError it
     * recompresses at quality 50 and encodes again. Any other exception is only printed, and
     * encodedImage keeps its old value.
     */
    public void convertToBase64(Bitmap imageBitmap) {

        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

        imageBytes = stream.toByteArray();
        try {
            System.gc();
            // The Base64 string is about 4/3 the size of the JPEG bytes, for example 300,000 bytes
            // become 400,000 characters before line breaks.
            encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);

        } catch (Exception e) {
            e.printStackTrace();
        } catch (java.lang.OutOfMemoryError e1) {
            ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream2);
            imageBytes = stream2.toByteArray();
            encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
            Log.e("EWN", "Out of memory error catched");

        }
    }


    /**
     * EmergencyInformTask calls this after a successful send; the non-cancelable alert's only
     * button finishes the activity.
     */
    static void showAlertTask(String txt) {
        if (activity == null) {
            return;
        }

        alert = new AlertDialog.Builder(activity)
                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                });
        alert.setCancelable(false);
        alert.setMessage(txt);
        alert.show();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Portrait is requested on both pause and resume.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onDestroyView() {
        View root = getView();
        // Clears the static fields only when the static editText belongs to this view, so it does
        // not wipe fields that a newer instance has already set.
        if (root != null && editText == root.findViewById(R.id.edit_text)) {
            alert = null;
            activity = null;
            mActionBar = null;
            editText = null;
            mProgressDialog = null;
        }
        super.onDestroyView();
    }

    public long getSize(String filePath) {
        // Whole mebibytes rounded down, for example 9,000,000 / 1,048,576 gives 8; a missing file
        // has length 0 and gives 0.
        return new File(filePath).length() / (1024 * 1024);

    }

    /**
     * Crops the image at the static imageUri; the result returns to this fragment under
     * CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    public void performCrop() {
        // Opens the cropper with a 4:5 aspect ratio
        CropImage.activity(imageUri)
                .setRequestedSize(800, 2000, CropImageView.RequestSizeOptions.NONE)
                .setAspectRatio(4, 5)
                .start(getContext(), this);
    }

    /**
     * Decodes at full size (inSampleSize 1). It uses JPEG quality 50 only when getSize is above 8,
     * so a 9,000,000-byte file (8 by getSize) still gets 100. It then stores the Base64 string and
     * shows the bitmap.
     */
    public void decodeFile(String filePath) {
        ByteArrayOutputStream stream = null;
        // Decode image size

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;

        imageBitmap = BitmapFactory.decodeFile(filePath,
                options);

        stream = new ByteArrayOutputStream();

        if (getSize(filePath) > 8) {
            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 50,
                    stream);
        } else {
            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                    stream);
        }
        imageBytes = stream.toByteArray();
        encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        imageView.setImageBitmap(imageBitmap);

    }

    private static File getTempFile(Context context) {
        // mkdirs creates the cache directory if it is missing; the file itself is not created
        // here.
        File imageFile = new File(context.getExternalCacheDir(), TEMP_IMAGE_NAME);
        imageFile.getParentFile().mkdirs();
        return imageFile;
    }
}

package com.melralor.mooestroaiep.office365;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.office365.model.AttachmentVO;
import com.melralor.mooestroaiep.office365.model.EmailVO;
import com.melralor.mooestroaiep.office365.model.Office365Model;
import com.melralor.mooestroaiep.office365.network.Office365RequestManager;
import com.melralor.mooestroaiep.office365.oauth.AuthenticationManager;
import com.melralor.mooestroaiep.utils.Action;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Fragment class that displays a list of Office 365 attachments in a ListView Layout
 */
public class AttachmentsListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener  {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.office365_attachments_list_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));

        email = (EmailVO) getArguments().get("KEY_EMAIL");
        key = "ATTACHMENTS-" + email.getId();

        mActionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        mActionBar.show();
        mActionBar.setTitle(R.string.office365_attachments_title);
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_office365));

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.email365_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_purple);
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));

        mList = (ListView) view.findViewById(R.id.email365_list);
        mEmptyList = view.findViewById(R.id.email365_list_empty);
        setupListAdapter();
        setupListView();
        setupProgressDialog();

        isVisible = true;

        executeTask(false);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }


    // List View Setup

    /**
     * Sets up the ListView adapter.
     */
    private void setupListAdapter() {
        List<AttachmentVO> attachments = Office365Model.getInstance().getAttachmentsList(key);
        mAdapter = new AttachmentsAdapter(getActivity(), attachments);
    }

    /**
     * Sets up the ListView adapter and a listener for the onClick event.
     */
    private void setupListView() {
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
    }

    /**
     * Sets up the progress dialog shown while an attachment is downloaded.
     */
    private void setupProgressDialog() {
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.downloading));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
    }


    // Click

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AttachmentVO attach = (AttachmentVO)parent.getItemAtPosition(position);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!checkPermission()) {
                attachmentVOSelected = attach;
                requestPermission();
            } else {
                downloadFile(attach);
            }
        } else {
            downloadFile(attach);
        }
    }

    private void downloadFile(AttachmentVO attach) {

        String contentByte = attach.getContentByte();
        String path = attach.getPath();

        if(path == null || path.isEmpty()) {
            if(contentByte != null)
                createFile(attach.getId(), contentByte, attach.getName(), attach.getName(), attach.getContentType(), attach.getSize(), key, 0);
            else
                getAttachmentFromServer(attach.getId());
        }
        else {
            File file = getFile(path);
            if(file != null && file.exists()) {
                openFile(file, attach.getContentType());
            }
            else if (attach.getSize() > getAvailableExternalMemorySize()) {
                showToast(R.string.office365_error_no_storage_available);
            }
            else if(contentByte != null)
                createFile(attach.getId(), contentByte, attach.getName(), attach.getName(), attach.getContentType(), attach.getSize(), key, 0);
            else
                getAttachmentFromServer(attach.getId());
        }
    }

    private boolean checkPermission() {
        return (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED);
    }

    private void requestPermission() {

        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

            requestPermissions(PERMISSIONS, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadFile(attachmentVOSelected);
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        executeTask(true);
    }


    // Tasks

    private void getAttachmentFromServer(String attachId) {

        String url = String.format("https://graph.microsoft.com/v1.0/me/messages/%s/attachments/%s", email.getId(), attachId);
        Office365RequestManager.Builder builder = new Office365RequestManager.Builder(AuthenticationManager.getInstance().getAccessToken()).setRequestUrl(url);
        EmailTask task = new EmailTask(getActivity(), builder, mProgressDialog);
        task.setKey(key);
        task.setFragment(this);
        task.executeTask(Action.OFFICE365_ACTION_DOWNLOAD_ATTACHMENT, null, null);
    }

    private void executeTask(boolean forceSync) {

        String url = String.format("https://graph.microsoft.com/v1.0/me/messages/%s/attachments?$select=id,name,size,contentType,isInline", email.getId());
        Office365RequestManager.Builder builder = new Office365RequestManager.Builder(AuthenticationManager.getInstance().getAccessToken()).setRequestUrl(url);
        EmailTask task = new EmailTask(getActivity(), builder);
        task.setKey(key);
        task.setForceRefresh(forceSync);
        task.setFragment(this);
        task.executeTask(Action.OFFICE365_ACTION_GET_ATTACHMENTS, null, null);

    }


    // File

    /**
     * Creates a file with the content specified locally.
     *
     * @param id The attachment Id.
     * @param content The content.
     * @param name The file name.
     * @param fileName The file name.
     * @param contentType The content
     */
    public void createFile(String id, String content, String name, String fileName, String contentType, long size, String key, int pos) {
        if(size > getAvailableExternalMemorySize()) {
            showToast(R.string.office365_error_no_storage_available);
            return;
        }

        File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File file = new File(downloadsDir, fileName);

        if(!isInsideDirectory(downloadsDir, file)) {
            showToast(R.string.office365_error_creating_file);
            return;
        }

        if(!file.exists()) {
            try {
                try (FileOutputStream fos = new FileOutputStream(file.getPath())) {
                    fos.write(Base64.decode(content, Base64.DEFAULT));
                }

                String path = file.getPath();
                Office365Model.getInstance().setPathToAttachment(key, id, path);
                Office365Model.getInstance().persistData();
                openFile(file, contentType);

                mAdapter.notifyDataSetChanged();
            }
            catch (IOException e) {
                e.printStackTrace();
                showToast(R.string.office365_error_creating_file);
            }
        }
        else {
            pos++;
            fileName = FileManager.getBaseName(name) + "_" + String.valueOf(pos) + "." + getExtension(file.getName());
            createFile(id, content, name, fileName, contentType, size, key, pos);
        }
    }

    /**
     * Gets the extension of a file name.
     *
     * @param fileName The file name.
     * @return The extension without the dot, or an empty string if there is none.
     */
    private String getExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot >= 0 ? fileName.substring(dot + 1) : "";
    }

    /**
     * Checks whether a file lies within the specified directory.
     *
     * @param dir The directory.
     * @param file The file.
     * @return True, if the file is inside the directory; false, otherwise.
     */
    private boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        }
        catch (IOException e) {
            return false;
        }
    }

    /**
     * Gets the path to a file.
     * @param path The file path.
     * @return The file.
     */
    private File getFile(String path) {
        File file = null;
        if(externalMemoryAvailable()) {
            file = new File(path);
        }
        else {
            showToast(R.string.office365_error_no_sd);
        }

        return file;
    }

    /**
     * Tries to open the specified file.
     *
     * @param file The file.
     * @param mimeType The mime type of the file.
     */
    private void openFile(File file, String mimeType) {
        Uri uri = FileProvider.getUriForFile(getActivity(), "com.melralor.mooestroaiep", file);

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            getActivity().startActivity(intent);
        }
        catch (ActivityNotFoundException e) {
            showToast(String.format(getString(R.string.office365_error_open_file), file.getPath()));
        }
    }



    // Lifecycle methods

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
        updateLastUpdate(Office365Model.getInstance().getLastUpdate(key), mActionBar);
        setVisibilityEmptyList(mEmptyList, Office365Model.getInstance().getAttachmentsList(key).size());
    }

    @Override
    public void onDestroyView() {
        View root = getView();
        if (root != null && mSwipeRefreshLayout == root.findViewById(R.id.email365_container)) {
            mSwipeRefreshLayout = null;
            mAdapter = null;
            mEmptyList = null;
            mActionBar = null;
        }
        super.onDestroyView();
    }


    // Toast

    /**
     * Shows a Toast with the content specified.
     *
     * @param textId The text id to show in the Toast.
     */
    private void showToast(int textId) {
        Toast.makeText(getActivity(), textId, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows a Toast with the content specified.
     *
     * @param text The text to show in the Toast.
     */
    private void showToast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
    }


    // File

    /**
     * Returns true if the SD Card is mounted for use.
     *
     * @return True, if true; false, otherwise.
     */
    public boolean externalMemoryAvailable() {
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * Gets the amount of free space on the external device in bytes.
     * @return The amount of free space.
     */
    public long getAvailableExternalMemorySize() {
        if (externalMemoryAvailable()) {
            return Environment.getExternalStorageDirectory().getFreeSpace();
        }
        else {
            return 0;
        }
    }



    // Constants

    private static final String SCREEN_NAME = "OUTLOOK ATTACHMENT LIST";

    private static final int PERMISSION_REQUEST_CODE = 200;


    // Variables

    /**
     * Track if the current screen is visible to decide if the view should be updated or not.
     */
    public static boolean isVisible;

    /**
     * ProgressDialog
     */
    private ProgressDialog mProgressDialog;

    /**
     * Attachment
     */
    private AttachmentVO attachmentVOSelected;

    /**
     * List view
     */
    private ListView mList;

    /**
     * Swipe to refresh layout
     */
    public static SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * List adapter
     */
    public static AttachmentsAdapter mAdapter;

    /**
     * Textview indicating if the list is empty
     */
    public static TextView mEmptyList;

    /**
     * ActionBar
     */
    public static ActionBar mActionBar;

    /**
     * Email
     */
    private EmailVO email;

    /**
     * Key
     */
    public static String key;
}

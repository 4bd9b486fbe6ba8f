/*
 * Builds the attachment list for an email being composed, keeping the attachments in the
 * FileManager singleton. A file picked through the system chooser (request code 202) is resolved
 * to a path and checked against the available size. Its bytes are encoded and it is added to
 * FileManager, then the list, size counter and empty label are refreshed. A long press opens
 * DialogOptions, a static nested dialog whose first item removes the attachment through the static
 * deleteAttachment. That static path is why the adapter and text views are static fields.
 */
package com.melralor.mooestroaiep.office365;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.app.MelralorApp;
import com.melralor.mooestroaiep.office365.model.AttachmentVO;

import java.io.File;
import java.util.List;

public class EmailNewAttachListFragment extends FragmentMelralor implements
        AdapterView.OnItemLongClickListener {
    private static final String SCREEN_NAME = "OUTLOOK NEW EMAIL ADD ATTACHMENT";

    /**
     * Static so the static dialog callback can refresh the list and labels; onDestroyView nulls
     * them only while this fragment's list still shows this adapter.
     */
    public static AttachmentsAdapter mAdapter;
    private ListView mList;
    private static TextView mSizeCounter;
    private static TextView mEmptyList;
    public ActionBar mActionBar;

    public EmailNewAttachListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.office365_attachments_list_view_normal_p_style2, container, false);
        rootView.setBackgroundColor(getResources().getColor(R.color.white));

        AppCompatActivity app = (AppCompatActivity) getActivity();
        mActionBar = app.getSupportActionBar();
        mActionBar.show();
        mActionBar.setTitle(R.string.office365_attachments_title);
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_office365));

        mEmptyList = (TextView) rootView.findViewById(R.id.email365_list_empty);
        mList = (ListView) rootView.findViewById(R.id.email365_list);
        mSizeCounter = (TextView) rootView.findViewById(R.id.email365_size_counter);

        setupListAdapter();
        setupListView();
        updateSubtitle();

        setHasOptionsMenu(true);

        return rootView;
    }

    /**
     * Static wrapper so static code can update the shared empty label.
     */
    public static void setVisibilityEmptyList(int files) {
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, files);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // mList is cleared in every case, but the shared statics only when they belong to this
        // instance.
        if (mList != null && mList.getAdapter() == mAdapter) {
            mAdapter = null;
            mSizeCounter = null;
            mEmptyList = null;
        }
        mList = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears items added by earlier screens so only the attachment menu remains.
        menu.clear();
        inflater.inflate(R.menu.menu_office365_attach, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the file-selection item is handled here and reported as consumed; other items go to
        // the superclass.
        if (item.getItemId() != R.id.menu_office365_select_file) {
            return super.onOptionsItemSelected(item);
        } else {
            openFileFromSystem();
        }

        return true;
    }

    private void setupListAdapter() {
        List<AttachmentVO> attachments = FileManager.getInstance().getFiles();
        mAdapter = new AttachmentsAdapter(getActivity(), attachments, R.layout.office365_attachment_cell2);

        // The empty label depends on FileManager's item count, not on the adapter.
        setVisibilityEmptyList(FileManager.getInstance().getTotalItems());
    }

    private void setupListView() {
        mList.setAdapter(mAdapter);
        mList.setOnItemLongClickListener(this);
    }

    /**
     * Shows the used total against a fixed 4,000,000-byte figure, both formatted with the SI flag
     * set. mSizeCounter must already be set, which onCreateView does before the first call.
     */
    private static void updateSubtitle() {
        String used = FileManager.humanReadableByteCount(FileManager.getInstance().getTotalSize(), true);
        String max = FileManager.humanReadableByteCount(4000000L, true);
        String format = String.format(MelralorApp.getAppContext().getResources().getString(R.string.office365_attachment_total), used, max);

        mSizeCounter.setText(format);
    }

    /**
     * Any failure to start the chooser, such as no app handling ACTION_GET_CONTENT, shows a toast
     * instead of throwing.
     */
    private void openFileFromSystem() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), 202);
        } catch (Exception e) {
            Toast.makeText(getActivity(), R.string.office365_error_choose_file, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 202:
                // A cancelled pick does nothing. A Uri with no resolvable path or a file too large
                // for the remaining space shows a toast and adds nothing.
                if (resultCode == Activity.RESULT_OK) {
                    AttachmentVO attach = new AttachmentVO();

                    String path;
                    Uri contentPath = data.getData();
                    path = FileManager.getInstance().getPath(getActivity(), contentPath);

                    if(path != null) {
                        File file = new File(path);
                        // The size check uses the file's length on disk before any bytes are read.
                        if(FileManager.getInstance().hasSizeAvailable(file.length())) {
                            attach.setPath(file.getPath());
                            attach.setSize(file.length());
                            attach.setName(file.getName());
                            attach.setContentByte(FileManager.getBytesEncoded((file)));
                            addAttachment(attach);
                        } else {
                            Toast.makeText(getActivity(), R.string.office365_error_max_size, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), R.string.office365_error_no_path, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    /**
     * The file is added to FileManager first, then the adapter, counter and empty label are
     * refreshed from its new state.
     */
    private void addAttachment(AttachmentVO attachment) {
        FileManager.getInstance().addFile(attachment);
        mAdapter.notifyDataSetChanged();
        updateSubtitle();
        setVisibilityEmptyList(FileManager.getInstance().getTotalItems());
    }

    /**
     * The removal always reaches FileManager; the UI refresh is skipped once the view is gone and
     * mAdapter is null.
     */
    private static void deleteAttachment(AttachmentVO attachment) {
        FileManager.getInstance().removeFile(attachment);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            updateSubtitle();
            setVisibilityEmptyList(FileManager.getInstance().getTotalItems());
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The attachment reaches the dialog through its arguments bundle, and returning true
        // consumes the long press.
        AttachmentVO attach = mAdapter.getItem(position);
        DialogFragment dialog = new DialogOptions();

        Bundle bundle = new Bundle();
        bundle.putSerializable("attachmentVO", attach);
        dialog.setArguments(bundle);

        dialog.show(getFragmentManager(), "OPTIONS DIALOG");

        return true;
    }

    /**
     * Static nested dialog; its Context and builder are prepared in onCreate so onCreateDialog can
     * build the dialog from them.
     */
    public static class DialogOptions extends DialogFragment {
        private Context context;
        private AlertDialog.Builder alert;
        private AttachmentVO attachmentVO;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            context = getActivity();
            Bundle bundle = getArguments();
            if (bundle != null) {
                attachmentVO = (AttachmentVO) bundle.getSerializable("attachmentVO");
            }

            setupAlertOptions();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return alert.create();
        }

        private void setupAlertOptions() {
            alert = new AlertDialog.Builder(context);
            alert.setTitle(R.string.office365_menu_options);
            // Item indexes follow the order of the office365_options array; only index 0 has an
            // action.
            alert.setItems(R.array.office365_options,  new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // First option deletes the attachment
                    if(which == 0) {
                        deleteAttachment(attachmentVO);
                    }
                }
            });
        }
    }
}

/*
 * Binds mail folders to rows for a spinner. Both the closed spinner view and each drop-down row go
 * through one binding method, which reuses a recycled row when one is given and inflates the
 * folder cell layout otherwise. Each row shows the folder's display name and an unread badge.
 */
package com.melralor.mooestroaiep.office365;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.office365.model.FolderVO;

import java.util.List;

/**
 * Spinner adapter of the mail folders: each row shows the folder's name and its unread count, when any.
 */
public class FolderAdapter extends ArrayAdapter<FolderVO> {

    public FolderAdapter(Context context, List<FolderVO> folders) {
        // Both view methods are overridden, so the base class never binds this layout itself; the
        // layout id is inflated in getCustomView.
        super(context, R.layout.office365_folder_cell, folders);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    private View getCustomView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; a new one is inflated with attachToRoot false so the
        // parent's layout params apply without adding it yet.
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.office365_folder_cell, parent, false);

        FolderVO folder = getItem(position);
        ((TextView) convertView.findViewById(R.id.folder_name)).setText(folder.getDisplayName());
        TextView unread = (TextView) convertView.findViewById(R.id.folder_unread);
        unread.setText(String.valueOf(folder.getUnreadItemCount()));
        // Visibility is set both ways, because a recycled row may come from a folder whose badge
        // was hidden; GONE also frees the badge's space when the count is zero.
        unread.setVisibility(folder.getUnreadItemCount() > 0 ? View.VISIBLE : View.GONE);

        return convertView;
    }
}

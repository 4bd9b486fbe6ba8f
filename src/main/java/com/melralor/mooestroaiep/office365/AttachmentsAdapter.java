/*
 * Binds a list of AttachmentVO items to list rows that show the name and a formatted size. With
 * the default cell layout, each row also gets an icon telling whether the attachment's stored path
 * points to a file that exists on mounted external storage. The layout is fixed at construction
 * and decides whether the icon view is looked up and updated. Row views are reused, with their
 * child views cached in a ViewHolder stored as the view's tag.
 */
package com.melralor.mooestroaiep.office365;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.office365.model.AttachmentVO;

import java.io.File;
import java.util.List;

public class AttachmentsAdapter extends ArrayAdapter<AttachmentVO> {

    public AttachmentsAdapter(Context context, List<AttachmentVO> items, int layout) {
        super(context, layout, items);

        this.layout = layout;
    }

    public AttachmentsAdapter(Context context, List<AttachmentVO> items) {
        this(context, items, R.layout.office365_attachment_cell);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AttachmentVO item = getItem(position);
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);

            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.attachment_name);
            holder.size = (TextView) convertView.findViewById(R.id.attachment_size);
            // The icon view is looked up only for the default cell, so with any other layout
            // holder.downloaded stays null; the guard on the icon update below must use the same
            // check.
            if(layout == R.layout.office365_attachment_cell)
                holder.downloaded = (ImageView) convertView.findViewById(R.id.attachment_file_downloaded);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.name.setText(item.getName());
        // The byte count is made readable by FileManager.humanReadableByteCount with its second
        // argument true, then placed into the size string resource through String.format.
        String text = String.format(getContext().getString(R.string.office365_attachment_size), FileManager.humanReadableByteCount(item.getSize(), true));
        holder.size.setText(text);

        if(layout == R.layout.office365_attachment_cell) {
            // A null or empty path means the attachment was never saved locally, so the download
            // icon is shown without touching the file system.
            if(item.getPath() != null && !item.getPath().isEmpty()) {
                File file = getFile(item.getPath());
                if(file != null && file.exists()) {
                    holder.downloaded.setBackgroundResource(R.drawable.attached_file_icon);
                }
                else {
                    holder.downloaded.setBackgroundResource(R.drawable.download_attached_file_icon);
                }
            }
            else {
                holder.downloaded.setBackgroundResource(R.drawable.download_attached_file_icon);
            }
        }

        return convertView;
    }

    @Override
    public AttachmentVO getItem(int position) {
        return super.getItem(position);
    }


    // File

    /**
     * Returns the object representing the file at the specified path.
     *
     * @param path The file path.
     * @return The object.
     */
    private File getFile(String path) {
        // Returns null when external storage is not mounted, which getView treats the same as a
        // missing file.
        File file = null;
        if(externalMemoryAvailable()) {
            file = new File(path);
        }

        return file;
    }

    /**
     * Returns true if the SD Card is mounted for use.
     *
     * @return True, if true; false, otherwise.
     */
    public boolean externalMemoryAvailable() {
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }



    // ViewHolder

    private static class ViewHolder {
        TextView name;
        TextView size;
        ImageView downloaded;
    }



    // Constants

    private int layout;
}

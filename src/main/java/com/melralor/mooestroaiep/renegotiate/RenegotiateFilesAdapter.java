/*
 * Binds the renegotiation documents, each a map holding at least fileURL, to rows that show the
 * file's name: the last segment of its URL.
 */
package com.melralor.mooestroaiep.renegotiate;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;

import java.util.ArrayList;
import java.util.HashMap;

public class RenegotiateFilesAdapter extends ArrayAdapter<HashMap<String, String>> {

	public RenegotiateFilesAdapter(Context context, ArrayList<HashMap<String, String>> objects) {
		super(context, R.layout.renegotiate_files_list_cell_item_normal_p_style1, objects);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(R.layout.renegotiate_files_list_cell_item_normal_p_style1, parent, false);
		}
		String fileURL = getItem(position).get("fileURL");
		String name = Uri.parse(fileURL).getLastPathSegment();
		((TextView) view.findViewById(R.id.renegotiate_file_name)).setText(name != null ? name : fileURL);
		return view;
	}
}

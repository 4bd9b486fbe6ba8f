/*
 * ListView adapter for the settings list with three row kinds: headers, switch rows and plain
 * items with an arrow. Each row kind inflates its own layout and keeps a ViewHolder in the view's
 * tag. getItemViewType and getViewTypeCount tell the ListView to recycle views only between rows
 * of the same kind. Changes to a switch go to the listener with the row's position.
 */
package com.melralor.mooestroaiep.settings;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.settings.model.SettingsVO;
import com.melralor.mooestroaiep.utils.CustomSwitch;

import java.util.List;

public class SettingsAdapter extends ArrayAdapter<SettingsVO> {
	/**
	 * Like the framework listener, but also passes the list position, so the receiver knows which
	 * SettingsVO was changed.
	 */
	interface OnCheckedChangeListener {
		void onCheckedChanged(int pos, CompoundButton button,
				boolean isChecked);
	};

	/**
	 * The same list given to the superclass; getCount and getItem read it directly.
	 */
	private List<SettingsVO> settings;
	private OnCheckedChangeListener listener;

	public SettingsAdapter(Context context, List<SettingsVO> aSettingsArray,
			OnCheckedChangeListener listener) {
		super(context, R.layout.settings_list_cell_header_normal_p_style1,
				aSettingsArray);
		settings = aSettingsArray;
		this.listener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;

		// The row kind is worked out before inflating, so a recycled view always has the layout
		// and holder fields that this kind needs.
		int rowType = getItemViewType(position);

		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());

			if (rowType == 0) {
				view = inflater.inflate(
						R.layout.settings_list_cell_header_normal_p_style1,
						parent, false);
				// Header rows take no clicks or long clicks.
				view.setOnClickListener(null);
				view.setOnLongClickListener(null);
				view.setLongClickable(false);

				holder = new ViewHolder();

				holder.name = (TextView) view.findViewById(R.id.settings_name);
			} else if (rowType == 2) {
				view = inflater.inflate(
						R.layout.settings_list_cell_item_normal_p_style2,
						parent, false);

				holder = new ViewHolder();

				holder.name = (TextView) view.findViewById(R.id.settings_name);
				holder.button = (CustomSwitch) view
						.findViewById(R.id.settings_switch);
			} else {
				view = inflater.inflate(
						R.layout.settings_list_cell_item_normal_p_style1,
						parent, false);

				holder = new ViewHolder();

				holder.name = (TextView) view.findViewById(R.id.settings_name);
				holder.arrow = (ImageView) view.findViewById(R.id.settings_arrow);
			}

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		SettingsVO m = getItem(position);

		holder.name.setText(m.getName());

		// Only plain item rows have an arrow view; header and switch rows leave holder.arrow null,
		// hence these checks.
		if (!m.isHeader() && m.getType() != SettingsVO.TYPE.SWITCH && !m.isAvailable()) {
			holder.arrow.setVisibility(View.GONE);
		}

		if (m.getType() == SettingsVO.TYPE.SWITCH) {
			// Asign status and listener
			holder.button.setEnabled(m.isAvailable());
			// The state is set before the new listener is attached below.
			holder.button.setChecked(m.isChecked(), false);
			// The listener is replaced on every bind, so the captured position always belongs to
			// the row shown now and not to the row this view showed before.
			holder.button
					.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton button,
								boolean isChecked) {
							listener.onCheckedChanged(position, button,
									isChecked);
							Log.d("SettingsAdapter",
									"Position: "
											+ String.valueOf(position)
											+ " - checkBox: "
											+ String.valueOf(isChecked));
						}
					});
		}

		return view;
	}

	@Override
	public int getItemViewType(int position) {
		// The header check comes first, so a header is type 0 whatever its TYPE; other SWITCH rows
		// are 2 and everything else is 1. These are the three values that getViewTypeCount
		// announces.
		if (settings.get(position).isHeader())
			return 0;

		if (settings.get(position).getType() == SettingsVO.TYPE.SWITCH)
			return 2;

		return 1;
	}

	@Override
	public int getCount() {
		return settings.size();
	}

	@Override
	public SettingsVO getItem(int position) {
		return settings.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable if the list changes.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	private static class ViewHolder {
		TextView name;
		ImageView arrow;
		CustomSwitch button;
	}
}

/*
 * Displays a list of dues built from a JSON string passed in the arguments under "DETAIL_P1".
 * onCreateView parses that string, reads "checkingAccountDetailArray", and turns each element into
 * a map of all its keys as strings. It hands the resulting list to Renegotiate1DetailAdapter,
 * which fills six text views per row from fixed keys. A JSONException is printed and leaves the
 * list without an adapter. The adapter built last is kept in a public static field.
 */
package com.melralor.mooestroaiep.renegotiate;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Renegotiate1DetailList extends FragmentMelralor
{
	/**
	 * Caches the six TextViews of a row in its tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	private static class ViewHolder
	{
		TextView renegotiateDue;
		TextView renegotiateDueDate;
		TextView renegotiatePending;
		TextView renegotiatePayment;
		TextView renegotiateInterest;
		TextView renegotiateTotal;
	}

	private JSONObject renegotiateDues;
	private JSONArray renegotiateDuesArray;
	/**
	 * Static, so all instances share it; each successful parse in onCreateView replaces it.
	 */
	public static Renegotiate1DetailAdapter mAdapter;
	private final static String SCREEN_NAME = "RENEGOTIATION CHECKING ACCOUNT INFO";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.renegotiate_list_detail_view_normal_p_style1, container, false);
		view.setBackgroundColor(getResources().getColor(R.color.white));
		Bundle args = getArguments();
		// Without arguments the plain layout is returned with no adapter set.
		if(args != null)
		{
			String jsonString = (String)args.get("DETAIL_P1");

			try
			{
				renegotiateDues = new JSONObject(jsonString);
				// getJSONArray throws JSONException if the key is missing or is not an array; the
				// catch below handles that.
				renegotiateDuesArray = renegotiateDues.getJSONArray("checkingAccountDetailArray");
				ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
				for (int i = 0; i < renegotiateDuesArray.length(); i++)
				{
					HashMap<String, String> detailItem = new HashMap<>();
					JSONObject detail = renegotiateDuesArray.optJSONObject(i);
					Iterator<String> keys = detail.keys();
					while(keys.hasNext())
					{
						String key = keys.next();
						// getString coerces non-string values to text, so a number 1500 is stored
						// as "1500".
						String value = detail.getString(key);
						detailItem.put(key, value);
					}
					arrayList.add(detailItem);
				}
				// Rows keep the array's order: element 0 becomes the first row.
				mAdapter = new Renegotiate1DetailAdapter(getActivity(), arrayList);
				ListView listView = (ListView)view.findViewById(R.id.renegotiate_detail_list);
				listView.setAdapter(mAdapter);
			}

			catch(JSONException e)
			{
				e.printStackTrace();
			}
		}
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstance)
	{
		screenName = SCREEN_NAME;
		super.onCreate(savedInstance);
	}

	class Renegotiate1DetailAdapter extends ArrayAdapter<HashMap<String, String>>
	{

		public Renegotiate1DetailAdapter(Context context, ArrayList<HashMap<String, String>> data)
		{
			// The layout id passed to super matters only for ArrayAdapter's default getView; the
			// override below inflates the same layout itself.
			super(context, R.layout.renegotiate_list_detail_cell_item_normal_p_style1, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder; // view cache
			// A null convertView means there is no row to recycle, so one is inflated and its
			// views are cached in the tag.
			if(convertView == null)
			{

				LayoutInflater inflater = LayoutInflater.from(getContext());
				convertView = inflater.inflate(R.layout.renegotiate_list_detail_cell_item_normal_p_style1, parent, false);

				viewHolder = new ViewHolder();
				viewHolder.renegotiateDue = (TextView) convertView.findViewById(R.id.renegotiate_cell_due);
				viewHolder.renegotiateDueDate = (TextView) convertView.findViewById(R.id.renegotiate_cell_due_date);
				viewHolder.renegotiatePending = (TextView) convertView.findViewById(R.id.renegotiate_cell_pending);
				viewHolder.renegotiatePayment = (TextView) convertView.findViewById(R.id.renegotiate_cell_payment);
				viewHolder.renegotiateInterest = (TextView) convertView.findViewById(R.id.renegotiate_cell_interest);
				viewHolder.renegotiateTotal = (TextView) convertView.findViewById(R.id.renegotiate_detail_total);
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// A key missing from the map yields null, and TextView shows null as empty text.
			HashMap<String, String> item = getItem(position);

			// Each JSON key maps to one column: fee number, due date, principal, billing, interest
			// and total, all as display strings.
			viewHolder.renegotiateDue.setText(item.get("documentNumberFee"));
			viewHolder.renegotiateDueDate.setText(item.get("dueDateDisplay"));
			viewHolder.renegotiatePending.setText(item.get("principalAmountDisplay"));
			viewHolder.renegotiatePayment.setText(item.get("spendingBillingDisplay"));
			viewHolder.renegotiateInterest.setText(item.get("interestDisplay"));
			viewHolder.renegotiateTotal.setText(item.get("totalFeeDisplay"));
			return convertView;
		}
	}
}

/*
 * ArrayAdapter that binds each NewsVO into a list row with image, title, date and a plain-text
 * form of the detail, reusing the recycled row view when the ListView supplies one.
 */
package com.melralor.mooestroaiep.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.news.model.NewsVO;
import com.squareup.picasso.Picasso;

import java.util.List;

public class NewsListAdapter extends ArrayAdapter<NewsVO> {
	
	public NewsListAdapter(Context context, List<NewsVO> objects) {
		super(context, R.layout.news_list_cell_item_normal_p_style1, objects);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;
		
		// Inflates only when no recycled view is given; otherwise the old row's views are rebound
		// with this item's data.
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(
					R.layout.news_list_cell_item_normal_p_style1, parent, false);
		}
		
		ImageView img = (ImageView) rowView.findViewById(R.id.news_img_list_view);	
		TextView title = (TextView) rowView.findViewById(R.id.news_title_list_text_view);
		TextView date = (TextView) rowView.findViewById(R.id.news_date_list_text_view);
		TextView detail = (TextView) rowView.findViewById(R.id.news_detail_list_text_view);
		
		NewsVO newsVO = getItem(position);
		
		// Same rule as the detail screen: an empty image string loads the local no-image drawable,
		// anything else is fetched with it as placeholder and error image. Both branches load into
		// img, replacing whatever a recycled row showed.
		if ( newsVO.getImg().equals("") )
			Picasso.with(getContext())
					.load(R.drawable.news_noimg_img)
					.error(R.drawable.news_noimg_img)
					.placeholder(R.drawable.news_noimg_img)
					.into(img);
		else
			Picasso.with(getContext())
					.load(newsVO.getImg())
					.error(R.drawable.news_noimg_img)
					.placeholder(R.drawable.news_noimg_img)
					.into(img);
		
		title.setText(newsVO.getTitle());
		date.setText(newsVO.getDate());
		detail.setText(newsVO.getDetailNoHtml());
		
	    return rowView;
	}
	
	@Override
	public NewsVO getItem(int position) {
		return super.getItem(position);
	}
}

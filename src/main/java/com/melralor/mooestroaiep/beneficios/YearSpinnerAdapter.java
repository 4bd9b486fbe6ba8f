/*
 * Supplies spinner rows for a list of YearVO, using the same spinner_item layout and the year text
 * from getAnio for both the closed spinner and its drop-down.
 */
package com.melralor.mooestroaiep.beneficios;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.beneficios.model.YearVO;

import java.util.List;

public class YearSpinnerAdapter extends ArrayAdapter<YearVO> {

    LayoutInflater flater;
    List<YearVO> yearVOS;

    public YearSpinnerAdapter(Activity context, int resouceId, int textviewId, List<YearVO> list){

        super(context,resouceId,textviewId, list);
        // Holds the same list reference passed to super; rowview reads positions from it directly.
        yearVOS = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return rowview(convertView, position);
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        return rowview(convertView, position);
    }

    /**
     * Reuses convertView when given, taking its TextView from the holder stored in the tag, so
     * findViewById runs only once per inflated row; a fresh row is inflated without a parent.
     */
    private View rowview(View convertView, int position){

        YearVO yearVo = yearVOS.get(position);
        viewHolder holder;
        View rowview;
        if (convertView == null) {

            holder = new viewHolder();

            flater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowview = flater.inflate(R.layout.spinner_item, null, false);

            holder.txtTitle = (TextView) rowview.findViewById(R.id.title);

            rowview.setTag(holder);
        } else {
            rowview = convertView;
            holder = (viewHolder) rowview.getTag();
        }

        holder.txtTitle.setText(yearVo.getAnio());

        return rowview;
    }

    private class viewHolder{
        TextView txtTitle;
    }
}

/*
 * Displays YearVO entries in a spinner, showing each entry's getAnio text in both the closed
 * spinner and its dropdown. Both views come from one helper that reuses recycled rows through a
 * tag-held holder.
 */
package com.melralor.mooestroaiep.financiera;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.financiera.model.YearVO;

import java.util.List;

//Clase YearSpinnerAdapter contiene el adapter encargado de mostrar los años en el spinner
public class YearSpinnerAdapter extends ArrayAdapter<YearVO> {
    /**
     * Fetched again each time a new row is inflated.
     */
    LayoutInflater flater;
    /**
     * The same list passed to the superclass; rows are read from here by position.
     */
    List<YearVO> yearVOS;

    public YearSpinnerAdapter(Activity context, int resouceId, int textviewId, List<YearVO> list){
        super(context,resouceId,textviewId, list);
        this.yearVOS=list;
    }

    /**
     * Caches the title view on the row's tag, so reused rows skip findViewById.
     */
    private class viewHolder {
        TextView txtTitle;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return rowview(convertView,position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return rowview(convertView,position);
    }

    /**
     * Always inflates R.layout.spinner_item for new rows, whatever layout IDs were given to the
     * constructor.
     */
    private View rowview(View convertView , int position){
        YearVO year= yearVOS.get(position);
        viewHolder holder ;
        View rowview;
        if (convertView == null) {
            holder = new viewHolder();
            flater = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            rowview = flater.inflate(R.layout.spinner_item, null, false);
            holder.txtTitle = (TextView) rowview.findViewById(R.id.title);
            rowview.setTag(holder);
        } else {
            rowview = convertView;
            // A recycled row already carries its holder from when it was first inflated.
            holder = (viewHolder) rowview.getTag();
        }
            // The text is set on every call, because a recycled row may still show another
            // position's year.
            holder.txtTitle.setText(year.getAnio());
        return rowview;

    }
}

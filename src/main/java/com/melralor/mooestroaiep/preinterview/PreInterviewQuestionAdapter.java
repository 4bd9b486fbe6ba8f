/*
 * Binds each option of a question to a row showing its text and a check image, and reuses inflated
 * rows through a holder stored in the row's tag. The flag given to the constructor makes either
 * every row clickable or none of them. getViewByPosition returns the on-screen row for a position,
 * or builds a fresh one when that row is scrolled off.
 */
package com.melralor.mooestroaiep.preinterview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.preinterview.model.PreInterviewOptionVO;

import java.util.List;

public class PreInterviewQuestionAdapter extends ArrayAdapter < PreInterviewOptionVO > {

    private boolean enable;

    public PreInterviewQuestionAdapter( final Context context, final List < PreInterviewOptionVO > options, boolean enable ) {
        super(context, R.layout.survey_option_list_item_cell_normal_p_style1 , options);

        this.enable = enable;
    }

    @Override
    public View getView( int position, View convertView, final ViewGroup parent ) {
        final ViewHolder viewHolder;

        if( convertView == null ) {
            final LayoutInflater li = LayoutInflater.from( getContext() );
            convertView = li.inflate( R.layout.survey_option_list_item_cell_normal_p_style1, parent, false );
            viewHolder = new ViewHolder();
            viewHolder.option = ( TextView ) convertView.findViewById( R.id.survey_question_option );
            viewHolder.check = ( ImageView ) convertView.findViewById( R.id.survey_question_check );

            convertView.setTag( viewHolder );
        } else {
            viewHolder = ( ViewHolder ) convertView.getTag();
        }

        final PreInterviewOptionVO option = getItem( position );
        viewHolder.option.setText( option.getOptionName() );
        // Reset to unchecked first, because a recycled row still shows the image of whatever
        // option it held before.
        viewHolder.check.setImageResource( R.drawable.uncheck );

        if( option.isOptionSelected() ) {
            viewHolder.check.setImageResource( R.drawable.check );
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Gives the same answer for every position, so a disabled adapter blocks clicks on all
        // rows.
        return enable;
    }

    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        // Example: first visible position 3 with 5 children gives a last visible position of 7.
        // Position 5 maps to child 2, while position 9 gets a new row built by the adapter.
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
            // The row built here is not attached to the list, so changes made to it never reach
            // the screen; only the model matters for later redraws.
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    @Override
    public PreInterviewOptionVO getItem(int position) {
        return super.getItem(position);

    }

    private static class ViewHolder {
        TextView option;
        ImageView check;
    }
}

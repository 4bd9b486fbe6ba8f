/*
 * Binds cancelled agenda entries to the same row layout the current-agenda adapter uses, showing
 * professor name, creation date, time, date and reason. Rows keep their child views in a holder
 * stored as the tag, so recycled rows skip the lookups. Every bind hides the cancel icon, whatever
 * action was passed at construction. The icon's listener builds the same confirmation dialog as
 * the current-agenda adapter, using this adapter's action and the entry's agenda id.
 */
package com.melralor.mooestroaiep.schedulewithprofessor;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.schedulewithprofessor.model.ScheduleMiAgendaVO;
import com.melralor.mooestroaiep.utils.Action;

import java.util.List;

public class MiCancelAgendaAdapter extends ArrayAdapter<ScheduleMiAgendaVO> {
    private Context context;
    private ProgressDialog mProgressDialog;
    /**
     * Passed to the constructor and forwarded to the confirmation dialog. It has no effect on the
     * icon's visibility here.
     */
    private Action action;
    private String screenName;

    /**
     * The layout id passed to the superclass matches the one inflated in getView. The progress
     * dialog is set to indeterminate and not cancelable.
     */
    public MiCancelAgendaAdapter(Context context, List<ScheduleMiAgendaVO> items, Action action) {
        super(context, R.layout.schedule_mi_agenda_current_list_item, items);
        this.context = context;
        this.action = action;
        String message = context.getString(R.string.loading);
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage(message);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // With no recycled row, the layout is inflated once and its children are cached. A
        // recycled row returns its holder from the tag.
        if (convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(getContext());
            convertView = mInflater.inflate(R.layout.schedule_mi_agenda_current_list_item, parent, false);

            holder = new ViewHolder();
            holder.professorNameTextView = (TextView)convertView.findViewById(R.id.professorNameTextView);
            holder.scheduleCreateDateTextView = (TextView)convertView.findViewById(R.id.scheduleCreateDateTextView);
            holder.scheduleTimeTextView = (TextView)convertView.findViewById(R.id.scheduleTimeTextView);
            holder.scheduleDateTextView = (TextView)convertView.findViewById(R.id.scheduleDateTextView);
            holder.purposeTextView = (TextView)convertView.findViewById(R.id.purposeTextView);
            holder.cancelScheduleImageView = (ImageView)convertView.findViewById(R.id.cancelScheduleImageView);

            convertView.setOnClickListener(null);
            // The tag is where the else branch finds the holder when this row comes back for
            // reuse.
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        // All fields are overwritten on each bind, since a reused row still shows the previous
        // entry's text.
        final ScheduleMiAgendaVO item = getItem(position);

        holder.professorNameTextView.setText(item.getProfessorName());
        holder.scheduleCreateDateTextView.setText(item.getDateInitial());
        // A single space is prefixed, so a time of 09:00 is shown as " 09:00".
        holder.scheduleTimeTextView.setText(" " + item.getTime());
        holder.scheduleDateTextView.setText(item.getDate());
        holder.purposeTextView.setText(item.getReasonDesc());

        // Set to GONE on every bind, so the icon takes no space in any row of this list.
        holder.cancelScheduleImageView.setVisibility(View.GONE);

        // The listener is recreated per bind so it refers to the entry at this position.
        holder.cancelScheduleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text joins four string resources with the professional type, professor name,
                // date and time, separated by spaces. A period and blank line follow the time, and
                // a newline follows the last fragment.
                String message = context.getString(R.string.schedule_with_professor_cancel_pop_up_message1) + " " +
                                    item.getProfessionalType() + " " + item.getProfessorName() + " " +
                                    context.getString(R.string.schedule_with_professor_cancel_pop_up_message2) + " " +
                                    item.getDate() + " " + context.getString(R.string.schedule_with_professor_cancel_pop_up_message3) +
                                    " " + item.getTime() + ".\n\n" + context.getString(R.string.schedule_with_professor_cancel_pop_up_message4) + "\n";
                // The dialog receives the stored action and the entry's agenda id alongside the
                // entry itself.
                final ScheduleConfirmationDialog confirmationDialog = new ScheduleConfirmationDialog(context,
                        message, context.getString(R.string.schedule_with_professor_cancel_pop_up_title), action, item.getAgendaId(), item);
                confirmationDialog.show();
            }
        });

        return convertView;
    }

    @Override
    public ScheduleMiAgendaVO getItem(int position) {
        return super.getItem(position);
    }

    /**
     * Static nested class, so it holds no reference to the adapter. There is one instance per
     * inflated row.
     */
    private static class ViewHolder{
        TextView professorNameTextView;
        TextView scheduleCreateDateTextView;
        TextView scheduleTimeTextView;
        TextView scheduleDateTextView;
        TextView purposeTextView;
        ImageView cancelScheduleImageView;
    }
}

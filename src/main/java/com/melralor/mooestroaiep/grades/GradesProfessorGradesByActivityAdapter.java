/*
 * Adapter for a professor's per-activity grade list: each row shows the student's photo, name and
 * grade, colored from the item, plus an editable copy of the grade. A focus listener attached on
 * every bind writes a changed numeric grade back into the item at that position and into the row's
 * grade text, then shows a send toast; an empty entry raises an alert instead. getViewByPosition
 * returns the live row for a position when it is on screen and builds one otherwise.
 */
package com.melralor.mooestroaiep.grades;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.MelralorApp;
import com.melralor.mooestroaiep.grades.model.GradesByActivityVO;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GradesProfessorGradesByActivityAdapter extends ArrayAdapter<GradesByActivityVO> {
    private Context context;

    public GradesProfessorGradesByActivityAdapter(Context context,
            List<GradesByActivityVO> items) {
        super(context, R.layout.grades_professor_grd_by_act_list_item_cell_normal_style1, items);
        this.context = context;
    }

    /**
     * Caches the row's views in its tag so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        ImageView image;
        TextView studentName;
        TextView grade;
        EditText mEditGrade;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        final ViewHolder viewHolder;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(
                    R.layout.grades_professor_grd_by_act_list_item_cell_normal_style1,
                    parent, false);
            // Rows take no clicks of their own; input goes through the grade field.
            view.setOnClickListener(null);
            view.setOnLongClickListener(null);
            view.setLongClickable(false);
            viewHolder = new ViewHolder();

            viewHolder.image = ((ImageView) view
                    .findViewById(R.id.grades_grd_by_act_image_imageview));
            viewHolder.studentName = ((TextView) view
                    .findViewById(R.id.grades_grd_by_act_name_list_textview));
            viewHolder.grade = ((TextView) view
                    .findViewById(R.id.grades_grd_by_act_grade_list_textview));
            viewHolder.mEditGrade = ((EditText) view
                    .findViewById(R.id.grade_edit_grade));

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        GradesByActivityVO gradeVO = getItem(position);
        viewHolder.studentName.setText(gradeVO.getStudentFullName());
        viewHolder.grade.setText(gradeVO.getGrade());
        viewHolder.mEditGrade.setText(gradeVO.getGrade());
        // A new listener replaces the one from the row's previous position, so a recycled row
        // edits the item it now shows.
        viewHolder.mEditGrade.setOnFocusChangeListener(new ChangeListenerEditText(position,
                viewHolder.grade));

        // An empty small-image URL loads the bundled user image directly; otherwise that image
        // serves as placeholder and error fallback.
        if (gradeVO.getImageUrlSmall().equals("")) {
            Picasso.with(context).load(R.drawable.user_image).error(R.drawable.user_image)
                    .placeholder(R.drawable.user_image)
                    .into(viewHolder.image);
        } else {
            Picasso.with(context).load(gradeVO.getImageUrlSmall())
                    .error(R.drawable.user_image).placeholder(R.drawable.user_image)
                    .into(viewHolder.image);
        }

        // An empty color means black; any other value must be a string Color.parseColor accepts,
        // such as "#RRGGBB", or it throws IllegalArgumentException.
        if (gradeVO.getGradeColor().equals("")) {
            viewHolder.grade.setTextColor(Color.parseColor("#000000"));
        } else {
            viewHolder.grade.setTextColor(Color.parseColor(gradeVO.getGradeColor()));
        }
        return view;
    }

    /**
     * Visible rows are children indexed from the first visible position: with first 5 and 4
     * children, positions 5 to 8 map to children 0 to 3, so 7 gives child 2. Outside that range,
     * the adapter builds a fresh view that is not attached to the list.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    private class ChangeListenerEditText implements android.view.View.OnFocusChangeListener {

        /**
         * The item index captured when the row was bound.
         */
        private int position;
        private TextView mGrade;

        public ChangeListenerEditText(int position, TextView mGrade) {
            this.position = position;
            this.mGrade = mGrade;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            // Acts only when focus leaves the field.
            if (!hasFocus) {
                String editedGrade = ((EditText) v.findViewById(R.id.grade_edit_grade))
                        .getText().toString().trim();

                // Blank input after trimming only raises an alert; the item and the shown grade
                // stay unchanged.
                if (editedGrade.length() == 0) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setPositiveButton(getContext().getString(R.string.ok), null);
                    builder.setCancelable(false);
                    builder.setMessage(getContext().getString(R.string.grades_invalid_grade));
                    builder.show();
                } else if (MelralorApp.isNumeric(editedGrade)
                        && !getItem(position).getGrade().equals(editedGrade)) {
                    // Only a numeric value that differs from the stored grade is saved, for
                    // example "8" replacing "7"; non-numeric text or the same value does nothing.
                    getItem(position).setGrade(editedGrade);
                    mGrade.setText(editedGrade);
                    // Shows the send message; this method itself makes no network call.
                    Toast.makeText(
                            getContext(),
                            getContext()
                                    .getString(R.string.grades_send_message),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}

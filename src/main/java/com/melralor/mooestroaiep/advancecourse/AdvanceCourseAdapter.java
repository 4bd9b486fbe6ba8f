package com.melralor.mooestroaiep.advancecourse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.advancecourse.model.AdvanceCourseVO;

import java.util.List;

/**
 * Class that defines the behaviour inside the advance course list.
 *
 */
//TRATAMIENTO LISTA DE AVANCE
//obtiene las vistas con sus valores y prepara para mostrar elementos.
    public class AdvanceCourseAdapter extends ArrayAdapter<AdvanceCourseVO> {

    private static class ViewHolder {
        TextView mCourse;
        TextView mDate;
        TextView mDetail;

    }
    //constructor
    public AdvanceCourseAdapter(Context context, List<AdvanceCourseVO> items) {
        super(context, R.layout.advance_course_list_cell_normal_p_style1, items);
    }

    //llenamos la propia celda
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;//contenedor de los textview de la celda
        if (convertView == null) {//si no se ha creado la celda
            LayoutInflater inflater = LayoutInflater.from(getContext());//inicializamos el inflater con el contexto del adapter
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.advance_course_list_cell_normal_p_style1, parent, false);

            holder.mCourse = (TextView) convertView.findViewById(R.id.advance_course_title_list_text_view);
            holder.mDate = (TextView) convertView.findViewById(R.id.advance_date_list_text_view);
            holder.mDetail = (TextView) convertView.findViewById(R.id.advance_detail_list_text_view);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AdvanceCourseVO data = getItem(position);

        holder.mCourse.setText(data.getAsunto_avance());
        holder.mDate.setText(data.getDate());
        holder.mDetail.setText(data.getDetail());

        return convertView;

    }

    @Override
    public AdvanceCourseVO getItem(int position) {
        return super.getItem(position);
    }

}

/*
 * ArrayAdapter that draws one row per DuesVO for the paid-dues list, showing number, operation
 * type, tutor RUT, due date, value and state. Rows are recycled through convertView, and the state
 * text picks the badge color and whether the arrow shows.
 */
package com.melralor.mooestroaiep.financiera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.financiera.model.DuesVO;

import java.util.List;

public class DuesAdapter extends ArrayAdapter<DuesVO> {

    private List<DuesVO> duesVOList;
    Context context;

    public DuesAdapter(Context ctx, List<DuesVO> duesVOs) {
        super(ctx, R.layout.cuenta_financeira_rowlayout, duesVOs);
        // Same list reference as given to the super constructor; getCount and getItem read it
        // directly.
        this.duesVOList = duesVOs;
        this.context    = ctx;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        int viewType = getItemViewType(position);

        // A row is inflated only when no recycled view is offered; recycled rows get every field
        // rewritten below, so no old values remain.
        if (convertView == null) {

            convertView = LayoutInflater.from(getContext()).inflate(R.layout.cuenta_financeira_rowlayout,parent, false);


        }

        final DuesVO duesVO = getItem(position);

        TextView nroCuota           = (TextView)convertView.findViewById(R.id.nroCuota);
        TextView tipoOperacion      = (TextView)convertView.findViewById(R.id.tipoOperacion);
        TextView rutTutor           = (TextView)convertView.findViewById(R.id.rutTutor);
        TextView fechaVencimiento   = (TextView)convertView.findViewById(R.id.fechaVencimiento);
        TextView valorCuota         = (TextView)convertView.findViewById(R.id.valorCuota);
        TextView estadoCuota        = (TextView)convertView.findViewById(R.id.estadoCuota);
        ImageView contentArrow      = (ImageView) convertView.findViewById(R.id.contentArrow);

        nroCuota.setText(duesVO.getNroCuota());
        tipoOperacion.setText(duesVO.getTipoOperacion());
        rutTutor.setText(duesVO.getRutTutor());
        fechaVencimiento.setText(duesVO.getFechaVencimiento());
        valorCuota.setText(duesVO.getValorCuota());
        estadoCuota.setText(duesVO.getEstadoCuota());

        // Case-insensitive: "Pagado" and "PAGADO" both give a green badge and a visible arrow,
        // matching the only state the fragment's click handlers act on; "VENCIDA" is red and
        // anything else grey.
        if(duesVO.getEstadoCuota().equalsIgnoreCase("PAGADO"))
        {

            estadoCuota.setBackground( ContextCompat.getDrawable(this.context, R.drawable.rounded_corners_green));
            contentArrow.setVisibility(View.VISIBLE);

        }
        else if(duesVO.getEstadoCuota().equalsIgnoreCase("VENCIDA"))
        {

            estadoCuota.setBackground( ContextCompat.getDrawable(this.context, R.drawable.rounded_corners_red));
            // INVISIBLE hides the arrow but keeps its space, so rows stay aligned.
            contentArrow.setVisibility(View.INVISIBLE);
        }
        else
        {

            contentArrow.setVisibility(View.INVISIBLE);
            estadoCuota.setBackground( ContextCompat.getDrawable(this.context, R.drawable.rounded_corners_grey));

        }

        return convertView;
    }


    @Override
    public int getCount() {
        return duesVOList.size();
    }

    @Override
    public DuesVO getItem(int position) {
        return duesVOList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change if the list order changes.
        return position;
    }
}

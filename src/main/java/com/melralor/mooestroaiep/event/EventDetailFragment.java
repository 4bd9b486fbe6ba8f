package com.melralor.mooestroaiep.event;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.event.model.EventVO;
import com.melralor.mooestroaiep.notificationcore.NotificationCore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Fragmento para mostrar los detalles de un evento seleccionado.
 */
public class EventDetailFragment extends FragmentMelralor {
    private static final String SCREEN_NAME = "EVENT DETAIL";

    /**
     * Elemento en el que se debe de mostrar el detalle de un evento en particular.
     */
    WebView mEventDetail;

    /**
     * Variable para el manejo del formato de fecha cuando se muestra la información de un evento particular.
     */
    private SimpleDateFormat formatDateDisplay;

    /**
     * Evento que se selecciono en la vista anterior. Variable encargada de mostrar en esta vista los datos cargados a partir de la selección de un Item
     */
    private EventVO eventSelected;

    /**
     * Metodo heredado de la clase FragmentMelralor para crear la vista a partir de el layout (event_detail_view) y para inicializar algunas selecciones de texto como por ejemplo el color de fondo de la pantalla
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.event_detail_view_normal_p_style1, container, false);
        rootView.setBackgroundColor(getResources()
                .getColor(R.color.white));
        /* Seteo el titulo de la Action Bar*/
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.event_detail_title_text_view);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_events));
        actionBar.setSubtitle(null);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        /**
         * Obtención de los elementos de la vista para poder ser llenados mas adelante por medio de los datos previamente obtenidos por medio de la llave envíada desde la vista anterior
         */
        TextView eventName = (TextView) rootView.findViewById(R.id.event_title_text_view);
        TextView eventCode = (TextView) rootView.findViewById(R.id.event_title_code);
        mEventDetail = (WebView) rootView.findViewById(R.id.event_detail_text_view);

        TextView eventDateStartD = (TextView) rootView.findViewById(R.id.event_date_startdate_list_text_view);
        TextView eventTimeStartH = (TextView) rootView.findViewById(R.id.event_date_starthour_list_text_view);
        TextView eventDateEndD = (TextView) rootView.findViewById(R.id.event_date_enddate_list_text_view);
        TextView eventTimeEndH = (TextView) rootView.findViewById(R.id.event_date_endhour_list_text_view);

        //Seteo del Locale y el formato de fecha a mostrar
        Locale defaultLocale = new Locale("es");
        SimpleDateFormat formatDate = new SimpleDateFormat("dd/MM/yyyy");
        formatDateDisplay = new SimpleDateFormat("MMM d, yy", defaultLocale);


        /**
         * Obtención del EventVO envíado desde la vista anterior con su bundle
         */
        eventSelected = (EventVO) getArguments().get(EventConstants.KEY_EVENT);

        /**
         * Seteo y llenado de los diferentes elementos que conforman la vista con los datos obtenidos a partir del EventVO.
         */
        eventName.setText(eventSelected.getTitle());
        eventCode.setText(eventSelected.getCode());

        String description = eventSelected.getDescription();
        mEventDetail.getSettings().setDefaultTextEncodingName("utf-8");
        mEventDetail.loadDataWithBaseURL(null, description, "text/html", "utf-8", null);
        eventTimeStartH.setText(eventSelected.getTimeStart());
        eventTimeEndH.setText(eventSelected.getTimeEnd());
        try {
            eventDateEndD.setText(getDateToDisplay(formatDate.parse(eventSelected.getDateEnd())));
            eventDateStartD.setText(getDateToDisplay(formatDate.parse(eventSelected.getDateStart())));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        NotificationCore.markRead("evt", eventSelected.getSubreference(), null);
        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * Método que regresa un String con el formato de fecha con la primera letra en mayúscula.
     */
    private String getDateToDisplay(Date date) {
        String sDate = formatDateDisplay.format(date);
        return sDate.substring(0, 1).toUpperCase() + sDate.substring(1);
    }

    /**
     * Metodo heredado de la clase FragmentMelralor para el seteo de la variable screenName.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    //Necesario para que se dibuje el menu en la vista.
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_event, menu);
        menu.removeItem(R.id.menu_event_new);
        menu.removeItem(R.id.menu_event_send);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case R.id.menu_event_add:
                Intent intent = new Intent(Intent.ACTION_EDIT);
                intent.setType("vnd.android.cursor.item/event");
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);

                    Date startDate = sdf.parse(eventSelected.getTimestart());
                    intent.putExtra("beginTime", startDate.getTime());
                    Date endDate = sdf.parse(eventSelected.getStrTimeEnd());
                    intent.putExtra("endTime", endDate.getTime());

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                intent.putExtra("allDay", false);
                intent.putExtra("title", eventSelected.getTitle());
                intent.putExtra("description", eventSelected.getDescription());

                startActivity(intent);

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mEventDetail.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mEventDetail.onResume();
    }


}

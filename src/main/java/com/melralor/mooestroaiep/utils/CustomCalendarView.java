/*
 * A month-grid calendar view that marks days taken from a schedule list and reports day and
 * navigation taps to a listener. init inflates the layout, fills a 6-by-7 grid of day cells tagged
 * 1 to 42, wires the buttons, and renders the current month. Every month change goes through
 * updateView, which rewrites the title and week header, resets all cells, and fills and marks the
 * month's days. Day cells are found by tag, at an index computed from a date's month offset plus
 * its day of month. So every lookup depends on the grid being built first and on the shown month
 * matching the date being looked up. Selection styling lives in lastSelectedDayCalendar and is
 * undone by clearSelectedDay.
 */
package com.melralor.mooestroaiep.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.schedulewithprofessor.model.ProfessionalVO;
import com.melralor.mooestroaiep.schedulewithprofessor.model.ScheduleModel;
import com.melralor.mooestroaiep.schedulewithprofessor.model.ScheduleVO;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("NullableProblems")
public class CustomCalendarView extends LinearLayout {

    // const
    private static final String DAY_OF_THE_WEEK_TEXT = "dayOfTheWeekText";
    /**
     * Tag prefixes; a number is appended to each one. Week header tags take a column from 1 to 7,
     * and day cell tags take a grid index from 1 to 42.
     */
    private static final String DAY_OF_THE_WEEK_LAYOUT = "dayOfTheWeekLayout";
    /**
     * "dayOfTheMonthLayout" is 19 characters long, which is why the click handlers cut the cell
     * index out of a tag at offset 19.
     */
    private static final String DAY_OF_THE_MONTH_LAYOUT = "dayOfTheMonthLayout";
    private static final String DAY_OF_THE_MONTH_TEXT = "dayOfTheMonthText";
    private static final String DAY_OF_THE_MONTH_BACKGROUND = "dayOfTheMonthBackground";
    private static final String DAY_OF_THE_MONTH_CIRCLE_IMAGE_1 = "dayOfTheMonthCircleImage1";

    // View
    private View rootView;
    /**
     * Container found by the robotoCalendarDateTitleContainer id; showDateTitle toggles it between
     * VISIBLE and GONE.
     */
    private ViewGroup robotoCalendarMonthLayout;
    private ImageView leftButton;
    private ImageView rightButton;
    private TextView dateTitle;
    /**
     * Static, so it is shared by every calendar instance. The long-click handler sets it to the
     * cell that was pressed last.
     */
    public static View maintainSelectedView;

    // Listener
    private CustomCalendarListener customCalendarListener;

    // Calendar date.
    private Calendar currentCalendar = Calendar.getInstance();
    private Calendar oldCurrentCalendar = Calendar.getInstance();
    /**
     * Date of the styled selected day. It is null until a day is marked, and it is reset to null
     * whenever the month is changed with the buttons.
     */
    private Calendar lastSelectedDayCalendar;

    // Configuration variables
    private boolean shortWeekDays = false;

    /**
     * Static, so every instance reads the same schedule key. setDate, init and navigation pass it
     * to ScheduleModel when they render the grid.
     */
    public static String key = "" ;

    public CustomCalendarView(Context context) {
        super(context);
        init(null);
    }
    public CustomCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }
    public CustomCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }
    /**
     * The four-argument super constructor exists only from API 21; the annotation limits this
     * overload to that level.
     */
    @TargetApi(21)
    public CustomCalendarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }


    /**
     * Init method of the calendar
     * @param attrs clean attributes.
     */
    private void init(AttributeSet attrs){

        // In the layout editor preview nothing is inflated or wired, so rootView stays null and no
        // rendering method may run.
        if(isInEditMode()){
            return;
        }

        // Inflate xml associated with this control
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Instanciate the rootview and svaed which is the views group for all the drawing of the component
        rootView = inflater.inflate(R.layout.custom_calendar_view_layout, this, true);

        // Order matters here. The buttons and the 42 tagged cells must exist before listeners are
        // attached, and before setDate renders through tag lookups.
        findViewsById(rootView);
        setUpEventListeners();

        // Init with current Date
        currentCalendar = Calendar.getInstance();
        // Renders the grid for today. Rendering reads the schedule list for the static key, so
        // ScheduleModel must already return a non-empty list for that key when the view is
        // constructed.
        setDate(currentCalendar.getTime());

        // Apply the font attribute globally through ViewPump.
        ViewPump.Builder builderViewPump = ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setFontAttrId(R.attr.fontPath)
                                .build()
                ));

        // Installs the ViewPump configuration for the whole process, not just for this view. It
        // maps the fontPath attribute to Calligraphy font loading, and every construction of this
        // view repeats the call.
        ViewPump.init(builderViewPump.build());

    }


    /**
     * Interface or Listener for onDay, onLeftButton and onRightButton action.
     */
    public interface CustomCalendarListener{

        /**
         * Triggered when the user clicks on a particular day.
         * @param date The Date this day represent.
         */
        void onDayClick(Date date);

        /**
         *  Triggered when the user long clicks on a particular day.
         * @param date The Date this day represent.
         */
        void onDayLongClick(Date date);

        /**
         * Triggered when the user clicks on the left button (previous) from the control buttons.
         */
        void onLeftButtonClick();

        /**
         * Triggered when the user clicks on the right button (next) from the control buttons.
         */
        void onRightButtonClick();
    }

    /**
     * Set the date to the control and refresh the view.
     * @param date the date to show.
     */
    public void setDate(Date date){
        // Only currentCalendar changes; updateView then rebuilds the whole grid for that date's
        // month. The selection field is left as it was.
        currentCalendar.setTime(date);
        updateView();
    }

    /**
     * Set the key calendar.
     * @param key key for each calendar view
     */
    public void setKey( String key){
        // Assigns the static field, so the key changes for all instances. It takes effect at the
        // next setDate or month navigation, because nothing is redrawn here.
        this.key = key;
    }

    /**
     * Return the calendar date.
     * @return the calendar date.
     */
    public Date getDate(){
        return currentCalendar.getTime(); // Returns calendar date.
    }

    /**
     * Gets the dates selected day.
     * @return the last selected day.
     */
    public Date getSelectedDay(){
        // Requires a day to be marked first. lastSelectedDayCalendar is null at start and after
        // each month navigation, and getTime is then called on null.
        return lastSelectedDayCalendar.getTime(); // Retuurns last selected day.
    }

    /**
     * Mark a particular day as selected day. (With the primary color)
     * @param date The useful info is included in the year, month and day.
     */
    public void markDayAsSelectedDay(Date date){

        // default values.
        ViewGroup dayOfTheMonthBackground;
        TextView dayOfTheMonthText;
        ImageView dayOfTheMonthCircleImage1;

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The new date replaces the stored selection, but the previously styled cell keeps its
        // look. Call clearSelectedDay before marking another day, while the old date is still
        // stored, so that cell gets restored.
        lastSelectedDayCalendar = calendar;

        // Extract views from this day.
        dayOfTheMonthBackground = getDayOfMonthBackground(calendar);
        // These lookups use the date's own month offset, so the date is expected to lie in the
        // month currently shown.
        dayOfTheMonthText = getDayOfMonthText(calendar);
        dayOfTheMonthCircleImage1 = getCircleImage1(calendar);

        // Set values
        dayOfTheMonthBackground.setBackgroundResource(R.drawable.custom_calendar_circle);
        dayOfTheMonthText.setTextColor(ContextCompat.getColor(getContext(), R.color.roboto_calendar_selected_day_font));
        // The marker dot is recolored only when the day has one. This keeps it visible against the
        // filled selection background.
        if(dayOfTheMonthCircleImage1.getVisibility() == View.VISIBLE){
            Drawable drawable = dayOfTheMonthCircleImage1.getDrawable();
            DrawableCompat.setTint(drawable, ContextCompat.getColor(getContext(), R.color.roboto_calendar_selected_day_font));
        }


    }

    /**
     * Clear last selected day decorators.
     */
    public void clearSelectedDay(){

        // If there are one day selected previously.
        if(lastSelectedDayCalendar != null){

            // Get the day layout of this day.
            ViewGroup dayOfTheMonthBackground = getDayOfMonthBackground(lastSelectedDayCalendar);

            // Get the system current day.
            Calendar currentCalendar = Calendar.getInstance();

            // If the selected day is the same as current day.
            if((currentCalendar.get(Calendar.YEAR) == lastSelectedDayCalendar.get(Calendar.YEAR))
                    && (currentCalendar.get(Calendar.DAY_OF_YEAR) == lastSelectedDayCalendar.get(Calendar.DAY_OF_YEAR))){

                // Set the current day style to today and selected item.
                dayOfTheMonthBackground.setBackgroundResource(R.drawable.custom_calendar_ring);

            }else{

                // Set the old
                dayOfTheMonthBackground.setBackgroundResource(android.R.color.transparent);

            }

            // Set the old font color.
            getDayOfMonthText(lastSelectedDayCalendar).setTextColor(ContextCompat.getColor(getContext(), R.color.roboto_calendar_day_of_the_month_font));
            // Puts the dot back to its normal tint, mirroring the selected-state tint applied by
            // markDayAsSelectedDay and markCircleImage1.
            ImageView dayOfTheMonthCircleImage1 = getCircleImage1(lastSelectedDayCalendar);
            if(dayOfTheMonthCircleImage1.getVisibility() == View.VISIBLE){
                Drawable drawable = dayOfTheMonthCircleImage1.getDrawable();
                DrawableCompat.setTint(drawable, ContextCompat.getColor(getContext(), R.color.roboto_calendar_circle_1));
            }
        }
    }


    /**
     * Stored for the week header pass in setUpWeekDaysLayout. It has no visible effect until the
     * next updateView.
     */
    public void setShortWeekDays(boolean shortWeekDays){
        this.shortWeekDays = shortWeekDays;
    }


    /**
     * Mark a bottom circle to the under the day.
     */
    public void markCircleImage1(Date date){

        // Default values.
        ImageView dayOfTheMonthCircleImage1;

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        dayOfTheMonthCircleImage1 = getCircleImage1(calendar);
        // The dot is made visible, which also makes the day clickable: onDayOfMonthClickListener
        // acts only on cells whose dot is VISIBLE.
        dayOfTheMonthCircleImage1.setVisibility(View.VISIBLE);

        // If this day is the selected one.
        if(lastSelectedDayCalendar != null && areInTheSameDay(calendar, lastSelectedDayCalendar)){
            Drawable drawable = dayOfTheMonthCircleImage1.getDrawable();
            // If the date is the stored selection, the dot gets the selected-font color so it
            // stays visible on the filled circle; otherwise it gets the regular dot color.
            DrawableCompat.setTint(drawable, ContextCompat.getColor(getContext(), R.color.roboto_calendar_selected_day_font));
        }else{
            // Set the circle color depending on the configuration color.
            Drawable drawable = dayOfTheMonthCircleImage1.getDrawable();
            DrawableCompat.setTint(drawable, ContextCompat.getColor(getContext(), R.color.roboto_calendar_circle_1));
        }
    }



    /**
     * Mark an bottom circle on the day.
     *
     * @param date           The day to mark with a circle.
     * @param color  Not used.
     */
    public void markCircleImage(Date date, String color){

        // Se obtienen las partes de la fecha.
        String day_week = (String) android.text.format.DateFormat.format("EEEE", date); // Thursday
        // Each part is formatted into a string so this date and now can be compared field by
        // field. Only the "dd", "MM" and "yyyy" pairs are used in the test below.
        String day = (String) android.text.format.DateFormat.format("dd", date); // 20
        String monthString = (String) android.text.format.DateFormat.format("MMM", date); // Jun
        String monthNumber = (String) android.text.format.DateFormat.format("MM", date); // 06
        String year = (String) android.text.format.DateFormat.format("yyyy", date); // 2013


        Calendar calendar = Calendar.getInstance(); // Current system calendar.
        // The system's current time, used to decide whether the marked date is today.
        Date now = new Date();

        // Se obtienen las partes de la fecha.
        String day2 = (String) android.text.format.DateFormat.format("dd", now); // 20
        String monthNumber2 = (String) android.text.format.DateFormat.format("MM", now); // 06
        String year2 = (String) android.text.format.DateFormat.format("yyyy", now); // 2013

        // Only the date from the argument decides which cell is styled; the system calendar
        // instance is reused for that.
        calendar.setTime(date);

        // The dot is always shown. After that, today's cell gets the filled circle with white
        // text, and any other day gets the filled circle with black text unless it is the stored
        // selection. The selected day keeps the styling from markDayAsSelectedDay.
        ImageView dayOfTheMonthCircleImage1 = getCircleImage1(calendar);
        ViewGroup dayOfTheMonthBackground = getDayOfMonthBackground(calendar);

        // Show the circle of the day.
        dayOfTheMonthCircleImage1.setVisibility(View.VISIBLE);

        // Se verifica si la fecha es el día de hoy.
        if(day2.equals(day) && monthNumber2.equals(monthNumber) && year.equals(year2)){

            // Set the current day style to today and selected item.
            dayOfTheMonthBackground.setBackgroundResource(R.drawable.custom_calendar_circle);

            // Se cambia el color a blanco.
            getDayOfMonthText(calendar).setTextColor(Color.WHITE);

        }
        // Si no hay día seleccionado o es distinto al que estoy pintando con el circulo.
        else if(lastSelectedDayCalendar == null || !areInTheSameDay(calendar, lastSelectedDayCalendar)){

            // Se configura el fondo del dia con el circulo.
            dayOfTheMonthBackground.setBackgroundResource(R.drawable.custom_calendar_circle);

            // Se configura el color de las letras del dia en negro.
            getDayOfMonthText(calendar).setTextColor(Color.BLACK);
        }

    }

    /**
     * Show or hide date title and navigation button
     * @param showTitle true to show the title.
     */
    public void showDateTitle(boolean showTitle) {
        // Both the title and the navigation controls are inside this container, so hiding it hides
        // the month arrows too.
        if (showTitle) {
            robotoCalendarMonthLayout.setVisibility(VISIBLE);
        } else {
            robotoCalendarMonthLayout.setVisibility(GONE);
        }
    }

    /**
     * Sets the dates Listener for click day events.
     *
     * @param customCalendarListener The click listener.
     */
    public void setCustomCalendarListener(CustomCalendarListener customCalendarListener){
        this.customCalendarListener = customCalendarListener;
    }

    /**
     * Recuperate views id from xml layout.
     * @param rootView the inflated root view.
     */
    private void findViewsById(View rootView){
        // The layout must contain these ids and the week column tags dayOfTheWeekLayout1 to 7, or
        // the casts and addView calls below fail.
        robotoCalendarMonthLayout = (ViewGroup)rootView.findViewById(R.id.robotoCalendarDateTitleContainer);
        leftButton = (ImageView)rootView.findViewById(R.id.leftButton);
        rightButton = (ImageView)rootView.findViewById(R.id.rightButton);

        // Get the date center title.
        dateTitle = (TextView)rootView.findViewById(R.id.monthText);

        // Builds the 42 cells in row order. Cell i (counting from 0) goes into column (i % 7) + 1,
        // and its views get the suffix i + 1. For example, i = 9 ends up in column 3 with the tags
        // dayOfTheMonthLayout10, dayOfTheMonthText10 and so on. Each inflated cell has
        // untagged-number children, so they are renamed before being added.
        LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Init day in month layout's
        for(int i= 0; i < 42; i++){

            // Se obtiene el id de las celdas de cada semana al igual que para los días del mes.
            ViewGroup dayOfWeekLayout = (ViewGroup)rootView.findViewWithTag(DAY_OF_THE_WEEK_LAYOUT + ((i % 7) + 1));

            // Recuperate the child I want to put the layout in the Root view.
            View dayOfTheMonthLayout = layoutInflater.inflate(R.layout.custom_calendar_day_of_the_month_layout, null);

            // Se obtienen los layout.
            View dayOfTheMonthText = dayOfTheMonthLayout.findViewWithTag(DAY_OF_THE_MONTH_TEXT);
            View dayOfTheMonthBackground = dayOfTheMonthLayout.findViewWithTag(DAY_OF_THE_MONTH_BACKGROUND);
            View dayOfTheMonthCircleImage1 = dayOfTheMonthLayout.findViewWithTag(DAY_OF_THE_MONTH_CIRCLE_IMAGE_1);

            // Update for each day.
            dayOfTheMonthLayout.setTag(DAY_OF_THE_MONTH_LAYOUT + (i + 1));
            // After renaming, the same grid index appears on a cell's layout, text, background and
            // dot. The tag lookups in getView rely on this.
            dayOfTheMonthText.setTag(DAY_OF_THE_MONTH_TEXT + (i + 1));
            dayOfTheMonthBackground.setTag(DAY_OF_THE_MONTH_BACKGROUND + (i + 1));
            dayOfTheMonthCircleImage1.setTag(DAY_OF_THE_MONTH_CIRCLE_IMAGE_1 + (i + 1));

            // Se agregan al parent daysLayout.
            dayOfWeekLayout.addView(dayOfTheMonthLayout);

        }
    }

    /**
     * Setup onClick listener for left and right buttons.
     */
    private void setUpEventListeners(){

        // Tapping without a listener throws, and this happens before the month changes.
        leftButton.setOnClickListener(view -> {


            if(customCalendarListener == null){
                throw new IllegalStateException("You must assign a valid customCalendarListener first!");
            }

            // Si selecciono algun dato y presiono el botón previous.
            currentCalendar.add(Calendar.MONTH, -1);
            // The selection is dropped because the selected cell's index refers to the old month.
            lastSelectedDayCalendar = null;

            // La vista se actualiza.
            updateView();

            // Se asigna el callback
            customCalendarListener.onLeftButtonClick();

        });

        rightButton.setOnClickListener(view -> {

            if(customCalendarListener == null){
                throw new IllegalStateException("You must assign a valid customCalendarListener first!");
            }

            // Calendar.add clamps the day of month. For example, the 31st of a month plus one
            // month lands on the last day of a shorter following month, so currentCalendar stays
            // valid.
            currentCalendar.add(Calendar.MONTH, 1);
            lastSelectedDayCalendar = null; // Set to null the selected day.


            updateView(); // Forced update view.

            customCalendarListener.onRightButtonClick(); // Set the listener method call.

        });
    }

    /**
     * Attached to cells of the shown month by setUpDaysInCalendar. The cell's index comes from its
     * tag, the day number from its text, and the year and month from currentCalendar.
     */
    private final View.OnClickListener onDayOfMonthClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View view) {

            ViewGroup daysLayout = (ViewGroup) view;

            String tag = (String)daysLayout.getTag();

            // For example, the tag "dayOfTheMonthLayout12" gives the suffix "12", so the text view
            // "dayOfTheMonthText12" is looked up inside the tapped cell.
            int length = tag.length();

            // The tag suffix after "dayOfTheMonthLayout" is the cell index.
            TextView dayNumber = view.findViewWithTag(DAY_OF_THE_MONTH_TEXT + tag.substring(19, length));

            // Build the pressed day.
            Calendar pressedDay = Calendar.getInstance();
            pressedDay.set(Calendar.YEAR, currentCalendar.get(Calendar.YEAR));
            pressedDay.set(Calendar.MONTH, currentCalendar.get(Calendar.MONTH));
            // The day number is parsed from the visible text. Because only filled cells get this
            // listener, the text always holds a day of the shown month.
            pressedDay.set(Calendar.DAY_OF_MONTH, Integer.valueOf(dayNumber.getText().toString()));

            // Solo los días marcados con el circulo son seleccionables.
            if( getCircleImage1(pressedDay).getVisibility() == VISIBLE){

                // Only days whose dot was shown by a schedule date react to a tap; other filled
                // days are ignored silently.
                markDayAsSelectedDay(pressedDay.getTime());

                // El callbacks para el listener.
                if(customCalendarListener==null){
                    // The check runs after marking, so without a listener the day is styled and
                    // then the exception is thrown.
                    throw new IllegalStateException("You must assign a valid customCalendarListener first!");
                }

                // Proceso el evento del listener.
                customCalendarListener.onDayClick(pressedDay.getTime());

            }

        }
    };

    /**
     * Unlike a short tap, a long press selects any filled day, whether or not it has a schedule
     * dot, and it consumes the event by returning true.
     */
    private final View.OnLongClickListener onDayOfMonthLongClickListener = new View.OnLongClickListener(){

        @Override
        public boolean onLongClick(View view) {

            // The pressed cell is kept in the static field for code outside this view. It is
            // overwritten on each long press.
            CustomCalendarView.maintainSelectedView = view; // We set the last selected view.

            ViewGroup daysLayout = (ViewGroup) view;

            String tag = (String)daysLayout.getTag();

            int length = tag.length();

            // Same tag arithmetic as the click handler: the characters after offset 19 are the
            // grid index.
            TextView txtDayOfTheMonthNumber = (TextView)view.findViewWithTag(DAY_OF_THE_MONTH_TEXT + tag.substring(19, length));

            // Build the pressed day.
            Calendar pressedDay = Calendar.getInstance();
            pressedDay.set(Calendar.YEAR, currentCalendar.get(Calendar.YEAR));
            pressedDay.set(Calendar.MONTH, currentCalendar.get(Calendar.MONTH));
            pressedDay.set(Calendar.DAY_OF_MONTH, Integer.valueOf(txtDayOfTheMonthNumber.getText().toString()));
            // The day is marked before the listener check, so without a listener the day is styled
            // and then the exception is thrown.
            markDayAsSelectedDay(pressedDay.getTime());

            if(customCalendarListener==null){
                throw new IllegalStateException("You must assign a valid customCalendarListener first!");
            }

            customCalendarListener.onDayLongClick(pressedDay.getTime());

            return true;
        }
    };




    /**
     * Configure the calendar layout according to the calendar date.
     */
    private void setUpMonthLayout(){

        // Apply the calendar configurations
        String[] monthsName = new DateFormatSymbols(Locale.getDefault()).getMonths();
        // DateFormatSymbols months are indexed from 0, matching Calendar.MONTH; the title itself
        // is built from monthName below.
        String month = monthsName[currentCalendar.get(Calendar.MONTH)];
        String firstLetterMonth = month.substring(0, 1).toUpperCase();
        String wordMonth = month.subSequence(1, month.length()).toString();

        Calendar cal = Calendar.getInstance();

        // mes_id holds the month number, 1 to 12, and year_str holds the four-digit year.
        SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");

        SimpleDateFormat monthFormat = new SimpleDateFormat( "M");

        String mes_id = monthFormat.format(currentCalendar.getTime());

        String year_str = yearFormat.format(currentCalendar.getTime());

        // For example, "M" gives "6" for June, and monthName(6) gives "Junio". The title then
        // reads "Junio" followed by a space and the year.
        String month_letter = monthName(Integer.parseInt( mes_id ));

        if(currentCalendar.get(Calendar.YEAR) ==  cal.get(Calendar.YEAR) ){

            dateTitle.setText( month_letter + " " + year_str);

        }else {

            dateTitle.setText( month_letter + " " + year_str);

        }


    }



    /**
     * Setup the week days first row views content and styles.
     */
    private void setUpWeekDaysLayout(){

        // Retrieve week days name from DateFormantSymbol regarding our set Locale
        String[] weekDaysName = new DateFormatSymbols(Locale.getDefault()).getWeekdays();

        int max = weekDaysName.length;

        for(int i=1; i< max; i++){

            // Get Textview previously added
            TextView dayOfTheWeek = (TextView)rootView.findViewWithTag(DAY_OF_THE_WEEK_TEXT + getWeekIndex(i, currentCalendar));

            // If the calendar is set to work in a short days week.
            String weekDay = weekDaysName[i];
            if(shortWeekDays){
                String shortWeekDayName = checkSpecificLocales(weekDay, i);  // Checks if a Locale has special 1 letter labels like "Wednesday" for Spanish which is X.
            }else{
                String firstLetter = weekDay.substring(0, 1).toUpperCase();
                String nextWeek = weekDay.substring(1, 3);
            }

            // The header label is always weekDaysName(i). Here i uses Calendar numbering with
            // Sunday as 1, and getWeekIndex maps it to the column of the locale's week, so Domingo
            // lands in column 7 when weeks start on Monday.
            dayOfTheWeek.setText(weekDaysName(i));

        }
    }

    /**
     * Update days on the month layouts.
     */
    private void setUpDaysOfMonthLayout(){

        // Resets all 42 cells before the month is filled: number hidden but still taking space,
        // dot GONE, default color and typeface, and tap listener removed.
        for(int i=1; i < 43; i++){

            ViewGroup dayOfTheMonthLayout = (ViewGroup)rootView.findViewWithTag(DAY_OF_THE_MONTH_LAYOUT + i);
            ViewGroup dayOfTheMonthBackground = (ViewGroup)rootView.findViewWithTag(DAY_OF_THE_MONTH_BACKGROUND + i);
            TextView dayOfTheMonthText = (TextView)rootView.findViewWithTag(DAY_OF_THE_MONTH_TEXT + i);
            View dayOfTheMonthCircleImage1 = rootView.findViewWithTag(DAY_OF_THE_MONTH_CIRCLE_IMAGE_1 + i);

            // Clear day before assigning new value but keeping invisible if not used.
            dayOfTheMonthText.setVisibility(View.INVISIBLE);
            // Hiding every dot here means a cell only becomes tappable again if
            // setUpDaysInCalendar marks it for the new month.
            dayOfTheMonthCircleImage1.setVisibility(View.GONE);

            // Vuelvo a los valores por defecto para el ClearDay.
            dayOfTheMonthText.setBackgroundResource(android.R.color.transparent);
            dayOfTheMonthText.setTypeface(null, Typeface.NORMAL);
            dayOfTheMonthText.setTextColor(ContextCompat.getColor(getContext(), R.color.roboto_calendar_day_of_the_month_font));

            // Hand click listener to the days layout -> Clear too
            dayOfTheMonthLayout.setBackgroundResource(android.R.color.transparent);
            // Both the short-tap and the long-press listeners are removed; filled cells get them
            // again in setUpDaysInCalendar.
            dayOfTheMonthLayout.setOnClickListener(null);
            dayOfTheMonthLayout.setOnLongClickListener(null);

            // Clear selected, current and old current background
            dayOfTheMonthBackground.setBackgroundResource(android.R.color.transparent);

        }
    }

    /**
     * Parses "yyyy-MM-dd" in the default time zone.
     */
    private static final Date fromString( final String string ) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // If parsing fails, the result stays at the epoch. That date lies outside any shown month
        // unless the grid shows the epoch's month.
        Date date = new Date(0);
        try {
            date = format.parse( string );
        } catch (ParseException ignored) { }
        return date;
    }

    /**
     * Set up values to all the days of the month regarding our calendar date.
     */
    private void setUpDaysInCalendar(){

        // Copy the shown month's date (currentCalendar) into a new instance
        Calendar firstOfMonth = Calendar.getInstance(Locale.getDefault());

        firstOfMonth.setTime(currentCalendar.getTime());
        // Moving to the 1st gives the weekday on which the grid starts, and it also gives
        // startDateMes for the month comparison below.
        firstOfMonth.set(Calendar.DAY_OF_MONTH, 1);  // Set to beginning of month

        // Determine which day of the week the 1st falls on
        int firstDay = firstOfMonth.get(Calendar.DAY_OF_WEEK);

        Date startDateMes = firstOfMonth.getTime();

        // Get the schedule dates for this calendar key.
        List<ScheduleVO> dates = ScheduleModel
                .getInstance()
                .getScheduleWithProfessorList(key);

        // Reads the first ScheduleVO for the key, so the list must be non-empty. Each entry's name
        // is expected to hold a "yyyy-MM-dd" date.
        List<ProfessionalVO> dateList1 = dates.get(0).getScheduleDateVOList();
        int cursor = dateList1.size();
        // One slot per schedule entry, filled in list order below.
        Date[] dateList = new Date[cursor];

        if(dates.get(0).getScheduleDateVOList().size()>0){
            // Se convierten las fechas de la agenda.
            for (int i = 0; i < dates.get(0).getScheduleDateVOList().size(); i++) {
                String dateText  = dates.get(0).getScheduleDateVOList().get(i).getName();

                // An unparsable name becomes the epoch date instead of throwing.
                dateList[i] = fromString( dateText  );

            }

        }


        // THis is tricky, some localess begins the week by Monday and others starts by sunday, so we have to check for this.
        int weekIndex = getWeekIndex(firstDay, firstOfMonth);

        // Example with Monday-first weeks and the 1st on a Wednesday: weekIndex starts at 3, so
        // day 1 goes in cell 3, and a 31-day month ends in cell 33. The same index comes out of
        // getDayIndexByDate.
        for(int i=1; i<= firstOfMonth.getActualMaximum(Calendar.DAY_OF_MONTH); i++){ // Actual maximum for this instance.

            ViewGroup dayOfTheMonthLayout = (ViewGroup)rootView.findViewWithTag(DAY_OF_THE_MONTH_LAYOUT + (weekIndex));
            TextView dayOfTheMonthText = (TextView)rootView.findViewWithTag(DAY_OF_THE_MONTH_TEXT + weekIndex);

            // Stops once the index passes 42, because no cell with that tag exists.
            if(dayOfTheMonthText == null){
                break;
            }

            // Hand click listener to the days layout
            dayOfTheMonthLayout.setOnClickListener(onDayOfMonthClickListener);
            // Only filled cells receive handlers, so taps on leading or trailing blank cells do
            // nothing.
            dayOfTheMonthLayout.setOnLongClickListener(onDayOfMonthLongClickListener);

            dayOfTheMonthText.setVisibility(View.VISIBLE);
            dayOfTheMonthText.setText(String.valueOf(i));

            // The index moves on by one cell per day, which wraps to the next row every 7 cells
            // because of the row-major tagging.
            weekIndex++;
        }


        // Update invisible days, so the height for each row adjust to the number of rows.
        for(int i=36; i<43; i++){
            // Cells 36 to 42 form the sixth row. Empty cells there are set to GONE so a five-row
            // month does not keep a blank row's height.
            TextView dayOfTheMonthText = (TextView)rootView.findViewWithTag(DAY_OF_THE_MONTH_TEXT + i);
            ViewGroup dayOfTheMonthLayout = (ViewGroup)rootView.findViewWithTag(DAY_OF_THE_MONTH_LAYOUT + i);
            // INVISIBLE here means setUpDaysOfMonthLayout cleared the cell and the fill loop did
            // not reach it.
            if(dayOfTheMonthText.getVisibility() == View.INVISIBLE){
                dayOfTheMonthLayout.setVisibility(View.GONE);
            }else{
                dayOfTheMonthLayout.setVisibility(View.VISIBLE);
            }
        }

        // Only schedule dates in the same month and year as the shown month get a dot. The
        // comparison is done on "MM" and "yyyy" strings.
        if(cursor>0){
            // Se marcan con el circulo las fechas del mes actual del calendario.
            for (int i = 0; i < cursor; i++) {

                String shownMonth = (String) android.text.format.DateFormat.format("MM", startDateMes);
                String dateMonth = (String) android.text.format.DateFormat.format("MM", dateList[i] );

                String shownYear = (String) android.text.format.DateFormat.format("yyyy", startDateMes);
                String dateYear = (String) android.text.format.DateFormat.format("yyyy", dateList[i] );

                // A date from another month is not drawn and is skipped.
                if( !shownMonth.equals(dateMonth) || !shownYear.equals(dateYear) ) continue;
                else markCircleImage(dateList[ i] , dateMonth );


            }

        }



    }


    /**
     * Mark the current day with the correct decoration.
     */
    private void markDayAsCurrentDay(){
        // This decorates the cell for currentCalendar's day of month, and only when the shown year
        // and month equal the system's.
        Calendar currentDayCalendar = Calendar.getInstance();
        int day = currentCalendar.get(Calendar.DAY_OF_MONTH);
        int month = currentCalendar.get(Calendar.MONTH);
        int year = currentCalendar.get(Calendar.YEAR);
        ViewGroup dayOfTheMonthBackground;
        TextView dayOfTheMonthText;

        // If we are in the current month and year then mark the current day.
        if((currentDayCalendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR))
                && (currentDayCalendar.get(Calendar.MONTH) == currentCalendar.get(Calendar.MONTH))){

            // Mark as current day.
            dayOfTheMonthBackground = getDayOfMonthBackground(currentCalendar);
            // A ring with white text is used, the same ring that clearSelectedDay restores on
            // today's cell.
            dayOfTheMonthText = getDayOfMonthText(currentCalendar);

            // Decoration
            dayOfTheMonthBackground.setBackgroundResource(R.drawable.custom_calendar_ring); // Show the current day like an ring
            dayOfTheMonthText.setTextColor(Color.WHITE); // Set the calendar day text color.

        }

    }

    /**
     * Apply configurations and/or updates if calendar date has change.
     */
    private void updateView(){
        // Each time we change the calendar month we should apply the configuration values again.
        setUpMonthLayout();
        // The order is required: the reset pass must run before the fill pass, or the fill's
        // visibility and listeners would be wiped.
        setUpWeekDaysLayout();
        setUpDaysOfMonthLayout();
        setUpDaysInCalendar();
    }

    /* ================================ Auxiliar Methods ===================================== */
    private ViewGroup getDayOfMonthBackground(Calendar calendar){
        // All three getters share getView, so they return views of the cell where the given date
        // sits in its own month's layout.
        return (ViewGroup)getView(DAY_OF_THE_MONTH_BACKGROUND, calendar);
    }

    /**
     * Get the text view from any calendar day. (Even if it is not visible on screen)
     * @param calendar The day you want to get. The useful data is the (year, month and day)
     * @return The text view with the number.
     */
    private TextView getDayOfMonthText(Calendar calendar){
        // Returns null if the computed index is above 42, which can happen only if the month needs
        // more than six rows.
        return (TextView)getView(DAY_OF_THE_MONTH_TEXT, calendar);
    }

    private ImageView getCircleImage1(Calendar calendar){
        return (ImageView)getView(DAY_OF_THE_MONTH_CIRCLE_IMAGE_1, calendar);
    }

    /**
     * The tag suffix is the grid index, from 1 to 42.
     */
    private View getView(String viewName, Calendar calendar){
        return rootView.findViewWithTag(viewName + getDayIndexByDate(calendar));
    }

    /**
     * Return the selected day to calendar indexer
     * @param calendar The calendar to be retrieved.
     * @return The index of the day in the month layout indexer.
     */
    private static int getDayIndexByDate(Calendar calendar){
        // For example, with Sunday-first weeks and the 1st on a Tuesday, the offset is 2, so the
        // 15th maps to cell 17.
        return getMonthOffset(calendar) + calendar.get(Calendar.DATE);
    }


    /**
     * Get the Month Offset
     * @param calendar The calendar to get the day month.
     * @return the index of the month.
     */
    private static int getMonthOffset(Calendar calendar){

        Calendar canlendarAux = Calendar.getInstance();
        // A copy is used so that setting the day to 1 does not change the caller's calendar.
        canlendarAux.setTime(calendar.getTime()); // Overwrites calendar instance.

        // Día correspondiente al primero de mes.
        // Me traigo el día 1
        canlendarAux.set(Calendar.DATE, 1); // Trabajar con el primer día del mes del calendario.

        // first day of the week (either sunday or monday)
        int firstDayOfWeek = canlendarAux.getFirstDayOfWeek(); // ==1 sunday is the first , 2 lunes es el primer día

        // Day of the week of the first day of the month.
        int firstDayWeekday = canlendarAux.get(Calendar.DAY_OF_WEEK); //1 Sunday , 2 monday

        int monthStart = 0;  // Default set
        // With Sunday-first weeks, the offset is DAY_OF_WEEK minus 1, which ranges from 0 for
        // Sunday to 6 for Saturday.
        if(firstDayOfWeek == Calendar.SUNDAY){
            monthStart = firstDayWeekday-1; // td= 1-1 -> 0, md= 2-1
        }else{
            // Any other first weekday is treated as Monday: a Sunday 1st goes to the last column,
            // offset 6.
            if(firstDayWeekday == Calendar.SUNDAY){
                monthStart = 6; // Termina al final.
            }else{
                // For example, a Wednesday 1st has DAY_OF_WEEK 4, which gives offset 2 when weeks
                // start on Monday.
                monthStart = firstDayWeekday-2; // Se resta para que el offset inicie en los valores correspondientes d= 1-2<0
            }
        }

        // Always from 0 to 6, and it agrees with getWeekIndex(firstDay) minus 1, so the fill loop
        // and the cell lookups use the same cells.
        return monthStart;

    }

    /**
     * Check specific labels for short names days in specific locales.
     * @param originalDayName The original 3 letter day's name.
     * @return The proper 1 letter day's name.
     */
    private static String checkSpecificLocales(String originalDayName, int dayOfTheWeek){
        String currentCountry = Locale.getDefault().getCountry(); // i.e ES Spain

        // Returns "X" only for Wednesday with country code ES. Otherwise it returns the
        // upper-cased first letter of the name.
        if(dayOfTheWeek == Calendar.WEDNESDAY&&"ES".equals(currentCountry)){
            return "X";
        }else{
            return originalDayName.substring(0, 1).toUpperCase();
        }
    }


    /**
     * SOme mobile devices starts their calendar on sunday, others on monday witch is quite confusing.
     */
    private static int getWeekIndex(int dayOfTheWeek, Calendar calendar){
        // The calendar.getFirstDayOfTheWeek() return 1 or 2.
        int firstDayOfWeek = (calendar.getFirstDayOfWeek());
        // Converts a Calendar weekday (Sunday = 1) into a header column from 1 to 7. Any first
        // weekday other than Sunday is handled as Monday.
        if(firstDayOfWeek == Calendar.SUNDAY){
            return dayOfTheWeek;
        }else{
            // With Monday-first weeks Sunday goes to column 7, and every other day moves one
            // column left; for example, Monday (2) goes to column 1.
            if(dayOfTheWeek == Calendar.SUNDAY){
                return 7;
            }else{
                return (dayOfTheWeek-1);
            }
        }
    }

    /**
     * Check if two days are in the same day.
     * @param d1 The first date to compare.
     * @param d2 The second date to compare.
     * @return TRue if the dates are in the same day. False otherwise.
     */
    private static boolean areInTheSameDay(Calendar d1, Calendar d2){

        // Comparing the year and day of the year ignores the time of day. Two instants on the same
        // calendar day count as equal.
        return d1.get(Calendar.YEAR) == d2.get(Calendar.YEAR)&&
                d1.get(Calendar.DAY_OF_YEAR) == d2.get(Calendar.DAY_OF_YEAR);
    }


    /**
     * mes numerico o letra
     */
    public String monthName(int n){
        String mes_letra = "";

        // Maps 1 to 12 to Spanish month names; any other value returns the empty string.
        switch( n ){
            case 1:  mes_letra = "Enero";  break;
            case 2:  mes_letra = "Febrero"; break;
            case 3:  mes_letra = "Marzo";  break;
            case 4:  mes_letra = "Abril";  break;
            case 5:  mes_letra = "Mayo";  break;
            case 6:  mes_letra = "Junio";  break;
            case 7:  mes_letra = "Julio";  break;
            case 8:  mes_letra = "Agosto";  break;
            case 9:  mes_letra = "Septiembre";  break;
            case 10: mes_letra = "Octubre";  break;
            case 11: mes_letra = "Noviembre";  break;
            case 12: mes_letra = "Diciembre";  break;
        }

        return mes_letra;
    }


    public String weekDaysName(int n) {
        String semana_letra = "";

        // Uses Calendar weekday numbering, so 1 gives "Domingo" and 7 gives "Sabado"; values
        // outside 1 to 7 give the empty string.
        switch( n ){

            case 1: semana_letra = "Domingo"; break;
            case 2: semana_letra = "Lunes"; break;
            case 3: semana_letra = "Martes"; break;
            case 4: semana_letra = "Miercoles";  break;
            case 5: semana_letra = "Jueves"; break;
            case 6: semana_letra = "Viernes"; break;
            case 7: semana_letra = "Sabado"; break;
        }
        return semana_letra;
    }
}

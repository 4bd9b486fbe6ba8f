/*
 * Shows one agenda event in full and offers two menu actions on it. onCreateView reads the
 * AgendaVO passed under "agenda", fills the title, topic, place, audience and time fields, and
 * renders the description as HTML in a WebView. onOptionsItemSelected later reuses that same
 * stored event, either to open the device calendar editor pre-filled with its times and text, or
 * to replace this screen with a WebviewFragment for the event's link. The WebView's pause and
 * resume are tied to the fragment's own lifecycle.
 */
package com.melralor.mooestroaiep.agenda;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.Spannable;
import android.text.SpannableString;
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.agenda.model.AgendaVO;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.app.MelralorApp;
import com.melralor.mooestroaiep.utils.EllipsizingTextView;
import com.melralor.mooestroaiep.utils.TypefaceSpan;
import com.melralor.mooestroaiep.utils.WebviewFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class AgendaDetailFragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "AGENDA DETAIL";

    /**
     * Set only in onCreateView, and read again by onOptionsItemSelected, so the menu actions
     * depend on the view having been created first.
     */
    private AgendaVO agendaVO;
    /**
     * Kept as a field rather than a local so onPause and onResume can forward lifecycle calls to
     * the same WebView.
     */
    WebView mEventDetail;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View v = inflater.inflate(R.layout.agenda_detail_view_normal_p_style1, container, false);
        v.setBackgroundColor(getResources().getColor(android.R.color.white));

        // The separator belongs to the activity's window, not this fragment's layout, so it is
        // looked up through the decor view.
        getActivity().getWindow().getDecorView().findViewById(R.id.main_separator).setVisibility(View.VISIBLE);

        SpannableString s = new SpannableString(getString(R.string.agenda_title_detail));
        s.setSpan(new TypefaceSpan(getActivity()), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ActionBar mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(s);
        mActionBar.setSubtitle(null);
        // The list fragments switch the action bar to tab mode, so this screen puts it back to
        // standard mode to hide the tabs.
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        TextView mTitle = (TextView) v.findViewById(R.id.agenda_title_text_view);

        mEventDetail = (WebView) v.findViewById(R.id.agenda_detail_text_view);
        TextView mDateInit = (TextView) v.findViewById(R.id.agenda_date_startdate);
        TextView mHourInit = (TextView) v.findViewById(R.id.agenda_date_starthour);
        TextView mDateEnd = (TextView) v.findViewById(R.id.agenda_date_enddate);
        TextView mHourEnd = (TextView) v.findViewById(R.id.agenda_date_endhour);
        TextView mOriented = (TextView) v.findViewById(R.id.agenda_oriented);
        EllipsizingTextView mTopic = (EllipsizingTextView) v.findViewById(R.id.agenda_topic);
        EllipsizingTextView mLocal = (EllipsizingTextView) v.findViewById(R.id.agenda_place);


        // dfinit parses the stored "yyyy-MM-dd HH:mm" strings, and the other two reformat the
        // result in the default locale: a start time of 14:30 shows as "02:30 PM", and a day of 05
        // shows as "5" after the month abbreviation, because a single "d" drops the leading zero.
        SimpleDateFormat dfinit = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        SimpleDateFormat dftitle = new SimpleDateFormat("MMM d");
        SimpleDateFormat dfHour = new SimpleDateFormat("hh:mm a");
        // Requires the arguments to carry an AgendaVO under "agenda"; without it agendaVO is null
        // and the next line throws.
        agendaVO = (AgendaVO) getArguments().get("agenda");

        mTitle.setText(agendaVO.getTitle());
        mTopic.setText(agendaVO.getTopic());
        mLocal.setText(agendaVO.getPlace());
        // getOriented() must not be null; upper-casing uses the default locale.
        mOriented.setText(agendaVO.getOriented().toUpperCase());
        String webViewHtml =  agendaVO.getDescription();
        mEventDetail.getSettings().setDefaultTextEncodingName("utf-8");
        // The description is passed as an HTML string with no base URL, so relative links inside
        // it have nothing to resolve against.
        mEventDetail.loadDataWithBaseURL(null, webViewHtml, "text/html", "utf-8", null);

        // All four parses share one try block, so the first bad value stops every later
        // assignment. A bad start date leaves all four fields unset, and a bad end date still sets
        // the start hour but nothing after it.
        try {
            mHourInit.setText(dfHour.format(dfinit.parse(agendaVO.getStartDate())));
            mHourEnd.setText(dfHour.format(dfinit.parse(agendaVO.getEndDate())));
            mDateEnd.setText(MelralorApp.capitalize(dftitle.format(dfinit.parse(agendaVO.getEndDate()))));
            mDateInit.setText(MelralorApp.capitalize(dftitle.format(dfinit.parse(agendaVO.getStartDate()))));

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Without this call onCreateOptionsMenu is never invoked and the add and more items do not
        // appear.
        setHasOptionsMenu(true);

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already in place while the base class's
        // onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_agenda, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_agenda_add:
                // ACTION_EDIT with the event item type asks a calendar app to open its event
                // editor, pre-filled from the extras below.
                Intent calIntent = new Intent(Intent.ACTION_EDIT);
                calIntent.setType("vnd.android.cursor.item/event");
                // Start and end are parsed in one block: if the start fails, neither time is put,
                // and if only the end fails, the begin time is still sent.
                try {
                    String dateStart = agendaVO.getStartDate();
                    long startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).parse(dateStart).getTime();
                    calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime);

                    String dateEnd = agendaVO.getEndDate();
                    long endTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).parse(dateEnd).getTime();
                    calIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime);

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                calIntent.putExtra(CalendarContract.Events.ALL_DAY, false);
                calIntent.putExtra(CalendarContract.Events.TITLE, agendaVO.getTitle());
                // The raw description is sent, so any HTML markup in it reaches the calendar as
                // plain text.
                calIntent.putExtra(CalendarContract.Events.DESCRIPTION, agendaVO.getDescription());
                startActivity(calIntent);
                return true;

            case R.id.menu_agenda_more:
                SharedPreferences si = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                // Falls back to "public" when no profile has been stored, and is used only as the
                // tracking label.
                String profile = si.getString("profile", "public");

                // The tracking event is sent only when the application context really is a
                // MelralorApp; otherwise the link still opens.
                if (MelralorApp.getAppContext() instanceof MelralorApp) {
                    MelralorApp application = (MelralorApp) MelralorApp.getAppContext();
                    application.sendTracker(getActivity(), "AGENDA DETAIL WEB", profile);
                }

                String url = agendaVO.getLink();
                ActionBar mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                SpannableString s = new SpannableString(getString(R.string.agenda_title_detail));
                s.setSpan(new TypefaceSpan(getActivity()), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The title and visibility are reset before the swap, so the web screen opens with
                // the detail title and the bar shown.
                mActionBar.setTitle(s);
                mActionBar.show();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                WebviewFragment mWebview = new WebviewFragment();
                Bundle bundle = new Bundle();
                bundle.putString("urlWebview", url);
                mWebview.setArguments(bundle);
                // Replacing main_container and adding to the back stack lets Back return to this
                // detail screen.
                transaction.replace(R.id.main_container, mWebview);
                transaction.addToBackStack(null);
                transaction.commit();
                // Forces the commit to run now instead of on a later main-thread pass.
                fragmentManager.executePendingTransactions();
                return true;

            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the WebView stops its extra work, such as animations, while the fragment is not
        // in the foreground.
        mEventDetail.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mEventDetail.onResume();
    }
}

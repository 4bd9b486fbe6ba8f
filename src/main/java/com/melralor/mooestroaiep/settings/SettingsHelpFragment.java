/*
 * Builds a help screen that lists the app's sections, each with a name, an icon and a description,
 * choosing the set of entries from the user's role. The role id is read from the app's private
 * shared preferences, and the matching entries are sorted by their localized name. onCreate stores
 * the screen name for the inherited fragment class; onCreateView then inflates the layout, styles
 * the action bar, calls loadItems and binds the result to a ListView through SettingHelpAdapter.
 * The mItems field is the one list that loadItems empties, refills and returns, so the adapter and
 * the fragment hold the same instance.
 */
package com.melralor.mooestroaiep.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.settings.model.SettingsHelpVO;
import com.melralor.mooestroaiep.utils.Role;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Help fragment whose only state is the list of help entries and a fixed screen name; the list's
 * contents depend on the stored role at the moment the view is created.
 */
public class SettingsHelpFragment extends FragmentMelralor {

	/**
	 * Starts empty and is reused rather than replaced: loadItems clears it and adds to it, so it
	 * holds exactly the entries of the last call and is the list handed to the adapter.
	 */
	private List<SettingsHelpVO> mItems = new ArrayList<SettingsHelpVO>();
	/**
	 * Copied into the inherited screenName field in onCreate.
	 */
	private static final String SCREEN_NAME = "SETTINGS HELP";

	/**
	 * Runs each time the fragment's view is built, so the list is rebuilt from the current stored
	 * role on every call, not only the first.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// Passing false for attachToRoot returns the inflated layout without adding it to the
		// container; the fragment system attaches the view it gets back from this method.
		final View view = inflater.inflate(
				R.layout.settings_help_list_view_normal_p_style1, container,
				false);

		// The white background is set in code, whatever the layout file itself declares.
		view.setBackgroundColor(getResources().getColor(R.color.white));
		// Requires the host activity to be an AppCompatActivity with a support action bar. Title
		// and background are set again every time the view is created, so they are restored after
		// returning to this screen.
		final ActionBar actionBar = ((AppCompatActivity) getActivity())
				.getSupportActionBar();
		actionBar.setTitle(R.string.settings_help_title);
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.action_image_settings));

		// Loading has to finish before the adapter is built, because the adapter gets the list
		// object itself. loadItems returns that same mItems instance, so this assignment leaves
		// the field pointing at the list it already held.
		mItems = this.loadItems();
		// The adapter gets the activity as its context and the shared list; after this line
		// nothing in this class changes the list.
		final SettingHelpAdapter mAdapter = new SettingHelpAdapter(
				getActivity(), mItems);
		((ListView) view.findViewById(R.id.settings_help_list))
				.setAdapter(mAdapter);

		return view;
	}

	/**
	 * Carga la lista de ayuda según el rol del usuario, ordenada por nombre
	 *
	 * @return lista de elementos de ayuda
	 */
	private List<SettingsHelpVO> loadItems() {

		// Preferences are read from a file named after the package name in private mode, so any
		// code that saves roleId must write to that same file.
		final SharedPreferences prefs = getActivity().getSharedPreferences(
				getActivity().getPackageName(), Context.MODE_PRIVATE);

		// When no roleId is stored, the default is returned instead; that value goes to the last
		// branch below unless it matches one of the two role strings.
		final String roleId = prefs.getString("roleId", "");
		// Clearing first means that calling this again, for example when the view is recreated,
		// does not add every entry a second time.
		mItems.clear();
		// A single reference is reused, but each block assigns a new SettingsHelpVO before adding
		// it, so every list element is a separate object.
		SettingsHelpVO mItem = null;

		// Student role: 25 entries. The role constant's string is the receiver of equals, so a
		// null roleId would just fail the match instead of throwing. The order of adding does not
		// matter, because the list is sorted at the end.
		if (Role.STUDENT.getRole().equals(roleId)) {

			mItem = new SettingsHelpVO();
			mItem.setName(getString(R.string.settings_help_schedule));
			mItem.setIconName(R.drawable.list_schedule_icon);
			mItem.setDesc(getString(R.string.settings_help_schedule_desc));
			mItems.add(mItem);

			mItem = new SettingsHelpVO();
			mItem.setName(getString(R.string.settings_help_courses));
			mItem.setIconName(R.drawable.list_courses_icon);
			mItem.setDesc(getString(R.string.settings_help_course_desc));
			mItems.add(mItem);

			mItem = new SettingsHelpVO();
			mItem.setName(getString(R.string.settings_help_attendance));
			mItem.setIconName(R.drawable.list_attendance_icon);
			mItem.setDesc(getString(R.string.settings_help_attendance_desc));
			mItems.add(mItem);

			mItem = new SettingsHelpVO();
			mItem.setName(getString(R.string.settings_help_grades));
			mItem.setIconName(R.drawable.list_grades_icon);
			mItem.setDesc(getString(R.string.settings_help_grades_desc));
			mItems.add(mItem);

			mItem = new SettingsHelpVO();
			mItem.setName(getString(R.string.settings_help_historical));
			mItem.setIconName(R.drawable.list_academic_records_icon);
			mItem.setDesc(getString(R.string.settings_help_historical_desc));
			mItems.add(mItem);

			mItem = new SettingsHelpVO();
			mItem.setName(getString(R.string.settings_help_finance));
			mItem.setIconName(R.drawable.list_finances_icon);
			mItem.setDesc(getString(R.string.settings_help_finance_desc));
			mItems.add(mItem);

			mItem = new SettingsHelpVO();
			mItem.setName(getString(R.string.settings_help_messages));
			mItem.setIconName(R.drawable.list_messages_icon);
			mItem.setDesc(getString(R.string.settings_help_message_desc));
			mItems.add(mItem);

			mItem = new SettingsHelpVO();
			mItem.setName(getString(R.string.settings_help_news));
			mItem.setIconName(R.drawable.list_news_icon);
			mItem.setDesc(getString(R.string.settings_help_news_desc));
			mItems.add(mItem);

			mItem = new SettingsHelpVO();
			mItem.setName(getString(R.string.settings_help_notifications));
			mItem.setIconName(R.drawable.list_notification_icon);
			mItem.setDesc(getString(R.string.settings_help_notifications_desc));
			mItems.add(mItem);

			mItem = new SettingsHelpVO();
			mItem.setName(getString(R.string.settings_help_social));
			mItem.setIconName(R.drawable.list_social_icon);
			mItem.setDesc(getString(R.string.settings_help_social_desc));
			mItems.add(mItem);

			mItem = new SettingsHelpVO();
			mItem.setName(getString(R.string.settings_help_announcement));
			// Announcements use a student-specific description; the professor list shares the same
			// name string but uses its own description text.
			mItem.setDesc(getString(R.string.settings_help_announcement_desc_student));
			mItem.setIconName(R.drawable.list_announcements_icon);
			mItems.add(mItem);

			mItem = new SettingsHelpVO();
			mItem.setName(getString(R.string.settings_help_survey));
			mItem.setIconName(R.drawable.list_surveys_icon);
			mItem.setDesc(getString(R.string.settings_help_survey_desc));
			mItems.add(mItem);

			mItem = new SettingsHelpVO();
			mItem.setName(getString(R.string.settings_help_becasycae));
			mItem.setIconName(R.drawable.list_becasycae_icon);
			mItem.setDesc(getString(R.string.settings_help_becasycae_desc));
			mItems.add(mItem);

			mItem = new SettingsHelpVO();
			mItem.setName(getString(R.string.settings_help_library));
			mItem.setIconName(R.drawable.list_library_icon);
			mItem.setDesc(getString(R.string.settings_help_library_desc));
			mItems.add(mItem);

			mItem = new SettingsHelpVO();
			mItem.setName(getString(R.string.settings_help_settings));
			mItem.setIconName(R.drawable.list_settings_icon);
			mItem.setDesc(getString(R.string.settings_help_settings_desc));
			mItems.add(mItem);

			mItem = new SettingsHelpVO();
			mItem.setName(getString(R.string.settings_help_dates));
			mItem.setIconName(R.drawable.list_events_icon);
			// Events entry: the name is shared with the professor list, and the description text
			// is specific to students.
			mItem.setDesc(getString(R.string.settings_help_event_desc_student));
			mItems.add(mItem);

			mItem = new SettingsHelpVO();
			mItem.setName(getString(R.string.settings_help_credencial));
			mItem.setIconName(R.drawable.list_credential_icon);
			mItem.setDesc(getString(R.string.settings_help_Credencial_desc));
			mItems.add(mItem);

			mItem = new SettingsHelpVO();
			mItem.setName(getString(R.string.settings_help_autoenrollment));
			mItem.setIconName(R.drawable.automatricula_icon);
			mItem.setDesc(getString(R.string.settings_help_autoenrollment_desc));
			mItems.add(mItem);

			mItem = new SettingsHelpVO();
			mItem.setName(getString(R.string.settings_help_certificate));
			mItem.setIconName(R.drawable.list_certificates_icon);
			mItem.setDesc(getString(R.string.settings_help_certificate_desc));
			mItems.add(mItem);

			mItem = new SettingsHelpVO();
			mItem.setName(getString(R.string.settings_help_academic_calendar));
			mItem.setIconName(R.drawable.list_academic_calendar_icon);
			mItem.setDesc(getString(R.string.settings_help_academic_calendar_desc));
			mItems.add(mItem);

			mItem = new SettingsHelpVO();
			mItem.setName(getString(R.string.settings_help_alert));
			mItem.setIconName(R.drawable.list_alerts_icon);
			mItem.setDesc(getString(R.string.settings_help_alert_desc));
			mItems.add(mItem);

			mItem = new SettingsHelpVO();
			mItem.setName(getString(R.string.settings_help_job_seek));
			mItem.setIconName(R.drawable.list_job_seek_icon);
			mItem.setDesc(getString(R.string.settings_help_job_seek_desc));
			mItems.add(mItem);

			mItem = new SettingsHelpVO();
			mItem.setName(getString(R.string.settings_help_email));
			mItem.setIconName(R.drawable.list_mail_icon);
			mItem.setDesc(getString(R.string.settings_help_email_desc));
			mItems.add(mItem);

			mItem = new SettingsHelpVO();
			mItem.setName(getString(R.string.settings_help_professional));
			mItem.setIconName(R.drawable.list_professional_attention_icon);
			mItem.setDesc(getString(R.string.settings_help_professional_desc));
			mItems.add(mItem);

			mItem = new SettingsHelpVO();
			mItem.setName(getString(R.string.settings_help_radio));
			mItem.setIconName(R.drawable.list_radio_icon);
			mItem.setDesc(getString(R.string.settings_help_radio_desc));
			mItems.add(mItem);


		} else if (Role.ALUMNI.getRole().equals(roleId)) {
			// Alumni role: 11 entries. Benefits, calendar and offered courses appear only in this
			// list, and entries such as schedule, courses and grades are left out.
			mItem = new SettingsHelpVO();
			mItem.setName(getString(R.string.settings_help_news));
			mItem.setIconName(R.drawable.list_news_icon);
			mItem.setDesc(getString(R.string.settings_help_news_desc));
			mItems.add(mItem);

			mItem = new SettingsHelpVO();
			mItem.setName(getString(R.string.settings_help_notifications));
			mItem.setIconName(R.drawable.list_notification_icon);
			mItem.setDesc(getString(R.string.settings_help_notifications_desc));
			mItems.add(mItem);

			mItem = new SettingsHelpVO();
			mItem.setName(getString(R.string.settings_help_social));
			mItem.setIconName(R.drawable.list_social_icon);

			mItem.setDesc(getString(R.string.settings_help_social_desc));
			mItems.add(mItem);

			mItem = new SettingsHelpVO();
			mItem.setName(getString(R.string.settings_help_library));
			mItem.setIconName(R.drawable.list_library_icon);
			mItem.setDesc(getString(R.string.settings_help_library_desc));
			mItems.add(mItem);

			mItem = new SettingsHelpVO();
			mItem.setName(getString(R.string.settings_help_settings));
			mItem.setIconName(R.drawable.list_settings_icon);
			mItem.setDesc(getString(R.string.settings_help_settings_desc));
			mItems.add(mItem);

			mItem = new SettingsHelpVO();
			mItem.setName(getString(R.string.settings_help_survey));
			mItem.setIconName(R.drawable.list_surveys_icon);
			mItem.setDesc(getString(R.string.settings_help_survey_desc));
			mItems.add(mItem);

			mItem = new SettingsHelpVO();
			mItem.setName(getString(R.string.settings_help_job_seek));
			mItem.setIconName(R.drawable.list_job_seek_icon);
			mItem.setDesc(getString(R.string.settings_help_job_seek_desc));
			mItems.add(mItem);

			mItem = new SettingsHelpVO();
			mItem.setName(getString(R.string.settings_help_benefits));
			mItem.setIconName(R.drawable.beneficios_icon);
			mItem.setDesc(getString(R.string.settings_help_benefits_desc));
			mItems.add(mItem);

			mItem = new SettingsHelpVO();
			mItem.setName(getString(R.string.settings_help_calendar));
			mItem.setIconName(R.drawable.calendar_icon);
			mItem.setDesc(getString(R.string.settings_help_calendar_desc));
			mItems.add(mItem);

			mItem = new SettingsHelpVO();
			mItem.setName(getString(R.string.settings_help_offercourses));
			mItem.setIconName(R.drawable.cursos_diplomados_icon);
			mItem.setDesc(getString(R.string.settings_help_offercourses_desc));
			mItems.add(mItem);

			mItem = new SettingsHelpVO();
			mItem.setName(getString(R.string.settings_help_radio));
			mItem.setIconName(R.drawable.list_radio_icon);
			mItem.setDesc(getString(R.string.settings_help_radio_desc));
			mItems.add(mItem);

		} else {
			// Profesor
			mItem = new SettingsHelpVO();
			// Fallback for any role id that is neither the student nor the alumni one, including a
			// missing value: 17 entries. Advances, classroom and professor alert appear only here.
			mItem.setName(getString(R.string.settings_help_schedule));
			mItem.setIconName(R.drawable.list_schedule_icon);
			mItem.setDesc(getString(R.string.settings_help_schedule_desc));
			mItems.add(mItem);

			mItem = new SettingsHelpVO();
			mItem.setName(getString(R.string.settings_help_courses));
			mItem.setIconName(R.drawable.list_courses_icon);
			mItem.setDesc(getString(R.string.settings_help_course_desc));
			mItems.add(mItem);

			mItem = new SettingsHelpVO();
			mItem.setName(getString(R.string.settings_help_advances));
			mItem.setIconName(R.drawable.list_advances_icon);
			mItem.setDesc(getString(R.string.settings_help_advances_desc));
			mItems.add(mItem);

			mItem = new SettingsHelpVO();
			mItem.setName(getString(R.string.settings_help_attendance));
			mItem.setIconName(R.drawable.list_attendance_icon);
			mItem.setDesc(getString(R.string.settings_help_attendance_desc));
			mItems.add(mItem);

			mItem = new SettingsHelpVO();
			mItem.setName(getString(R.string.settings_help_classroom));
			mItem.setIconName(R.drawable.list_classroom_icon);
			mItem.setDesc(getString(R.string.settings_help_classroom_desc));
			mItems.add(mItem);

			mItem = new SettingsHelpVO();
			mItem.setName(getString(R.string.settings_help_messages));
			mItem.setIconName(R.drawable.list_messages_icon);
			mItem.setDesc(getString(R.string.settings_help_message_desc));
			mItems.add(mItem);

			mItem = new SettingsHelpVO();
			mItem.setName(getString(R.string.settings_help_news));
			mItem.setIconName(R.drawable.list_news_icon);
			mItem.setDesc(getString(R.string.settings_help_news_desc));
			mItems.add(mItem);

			mItem = new SettingsHelpVO();
			mItem.setName(getString(R.string.settings_help_dates));
			mItem.setIconName(R.drawable.list_events_icon);
			// Same name as the student events entry, but with the professor description.
			mItem.setDesc(getString(R.string.settings_help_event_desc_professor));
			mItems.add(mItem);

			mItem = new SettingsHelpVO();
			mItem.setName(getString(R.string.settings_help_notifications));
			mItem.setIconName(R.drawable.list_notification_icon);
			mItem.setDesc(getString(R.string.settings_help_notifications_desc));
			mItems.add(mItem);

			mItem = new SettingsHelpVO();
			mItem.setName(getString(R.string.settings_help_social));
			mItem.setIconName(R.drawable.list_social_icon);
			mItem.setDesc(getString(R.string.settings_help_social_desc));
			mItems.add(mItem);

			mItem = new SettingsHelpVO();
			mItem.setName(getString(R.string.settings_help_professorAlert));
			mItem.setDesc(getString(R.string.settings_help_professor_alert_desc));
			mItem.setIconName(R.drawable.list_professor_alert_icon);
			mItems.add(mItem);

			mItem = new SettingsHelpVO();
			mItem.setName(getString(R.string.settings_help_announcement));
			mItem.setDesc(getString(R.string.settings_help_announcement_desc_professor));
			mItem.setIconName(R.drawable.list_announcements_icon);
			mItems.add(mItem);

			mItem = new SettingsHelpVO();
			mItem.setName(getString(R.string.settings_help_survey));
			mItem.setIconName(R.drawable.list_surveys_icon);
			mItem.setDesc(getString(R.string.settings_help_survey_desc));
			mItems.add(mItem);

			mItem = new SettingsHelpVO();
			mItem.setName(getString(R.string.settings_help_settings));
			mItem.setIconName(R.drawable.list_settings_icon);
			mItem.setDesc(getString(R.string.settings_help_settings_desc));
			mItems.add(mItem);

			mItem = new SettingsHelpVO();
			mItem.setName(getString(R.string.settings_help_library));
			mItem.setIconName(R.drawable.list_library_icon);
			mItem.setDesc(getString(R.string.settings_help_library_desc));
			mItems.add(mItem);

			mItem = new SettingsHelpVO();
			mItem.setName(getString(R.string.settings_help_grades));
			mItem.setIconName(R.drawable.list_grades_icon);
			// Grades appear in both the student and professor lists, sharing the name but using
			// different description strings.
			mItem.setDesc(getString(R.string.settings_help_grades_desc_professor));
			mItems.add(mItem);

			mItem = new SettingsHelpVO();
			mItem.setName(getString(R.string.settings_help_radio));
			mItem.setIconName(R.drawable.list_radio_icon);
			mItem.setDesc(getString(R.string.settings_help_radio_desc));
			mItems.add(mItem);


		}

		// The sort runs after all entries are added and is the only thing that sets the final
		// display order, so a new entry can go into any branch in any position.
		try {
			// Ordena los ITEM
			Collections.sort(mItems, new Comparator<SettingsHelpVO>() {

				// Stable sort: entries whose names are equal stay in the order they were added.
				@Override
				public int compare(final SettingsHelpVO item1,
						final SettingsHelpVO item2) {
					// Plain String.compareTo compares UTF-16 code values and does not use the
					// locale. Uppercase therefore comes before lowercase, e.g. "Zeta" sorts before
					// "alumnos" because 'Z' is 90 and 'a' is 97, and accented first letters come
					// after 'z'.
					return item1.getName().compareTo(item2.getName());
				}
			});

		} catch (final Exception e) {
			// An exception during sorting, such as from a null name, is only printed; the list is
			// still returned, but its order is then not guaranteed to be alphabetical.
			e.printStackTrace();
		}
		// Returns the field itself rather than a copy, so a caller that changes the returned list
		// also changes mItems.
		return mItems;
	}

	/**
	 * Runs before onCreateView in the fragment lifecycle, so the screen name is set before any
	 * view is built.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// Assigned before calling super so the field already holds this screen's name while the
		// inherited onCreate runs.
		screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
	}
}

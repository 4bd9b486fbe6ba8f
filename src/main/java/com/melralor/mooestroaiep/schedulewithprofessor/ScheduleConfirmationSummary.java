/*
 * Runs the last step of booking a session with a professional: it shows a form for mobile number,
 * email and comment, checks it, and opens a confirmation dialog. The fields are prefilled from the
 * first entry of the shared ScheduleSelectedModel list, or from values saved in the app's
 * SharedPreferences file. Text watchers write each non-empty edit back to that file as the user
 * types. Pressing finalize runs validation(), saves all three fields, builds a summary message
 * from the selected entry and passes everything to ScheduleConfirmationDialog.
 * ScheduleFragment.onResume clears the same preference keys.
 */
package com.melralor.mooestroaiep.schedulewithprofessor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.schedulewithprofessor.model.ScheduleSelectedModel;
import com.melralor.mooestroaiep.schedulewithprofessor.model.ScheduleSelectedVO;
import com.melralor.mooestroaiep.utils.Action;

import java.util.List;

public class ScheduleConfirmationSummary extends FragmentMelralor {
    private static final String SCREEN_NAME = "SCHEDULE WITH PROFESSOR SUMMARY";
    private EditText mobileNumberEditText;
    private EditText emailEditText;
    private EditText commentEditText;
    private Button finalizeButton;
    private String key;
    private ActionBar mActionBar;
    private ScrollView scrollView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.schedule_confirmation_summary_style, container, false);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // key is set only when an argument bundle exists and holds this entry; otherwise it
            // stays null.
            if (arguments.containsKey("com.melralor.mooestroaiep.key"))
                key = arguments.getString("com.melralor.mooestroaiep.key");

        }

        // The host activity must be an AppCompatActivity with a support action bar, or this cast
        // and the calls that follow will fail.
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.show();
        mActionBar.setTitle(R.string.schedule_with_professor_dash_title);
        mActionBar.setSubtitle(null);
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_schedule_with_professor));

        finalizeButton = rootView.findViewById(R.id.finalizeButton);
        mobileNumberEditText = rootView.findViewById(R.id.mobileNumberEditText);
        emailEditText = rootView.findViewById(R.id.emailEditText);
        commentEditText = rootView.findViewById(R.id.commentEditText);
        scrollView = rootView.findViewById(R.id.scrollView);

        // This is the package-named private preferences file that the watchers, the finalize
        // handler and ScheduleFragment.onResume all read or write under the AGENDA_* keys.
        final SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        //estos datos aun no se borran se borran en la otra pantalla
        //revisar si se los puede borrar luego de haber agendado correctamente
        final List<ScheduleSelectedVO> mItem = ScheduleSelectedModel.getInstance().getScheduleWithProfessorToSendList(ScheduleConstants.KEY_MASTER_SELECTED_DATA);

        // Prefill and autosave happen only when a selection exists; the finalize listener below is
        // attached either way.
        if (mItem.size() > 0) {

            // A mail of "-" on the professional type means none is set, so the saved value is used
            // instead; the default "-" makes a missing key fall through to an empty field.
            if (mItem.get(0).getTypeOfProfessional().getMail().equals("-")) {
                if (!sharedPreferences.getString("AGENDA_EMAIL", "-").equals("-")) {
                    emailEditText.setText(sharedPreferences.getString("AGENDA_EMAIL", ""));
                }
                else {
                    emailEditText.setText("");
                }
            }
            else {
                emailEditText.setText(mItem.get(0).getTypeOfProfessional().getMail());
            }

            // Same fallback as the email: a phone of "-" defers to the saved AGENDA_MOBILE, and an
            // absent key leaves the field empty.
            if (mItem.get(0).getTypeOfProfessional().getPhone().equals("-")) {
                if (!sharedPreferences.getString("AGENDA_MOBILE", "-").equals("-")) {
                    mobileNumberEditText.setText(sharedPreferences.getString("AGENDA_MOBILE", ""));
                }
                else {
                    mobileNumberEditText.setText("");
                }
            }
            else {
                mobileNumberEditText.setText(mItem.get(0).getTypeOfProfessional().getPhone());
            }

            // The comment has no professional-supplied value, so it comes only from preferences.
            if (!sharedPreferences.getString("AGENDA_OBSERVATION", "-").equals("-")) {
                commentEditText.setText(sharedPreferences.getString("AGENDA_OBSERVATION", ""));
            }
            else {
                commentEditText.setText("");
            }

            // One editor is shared by all three watchers; each commit writes synchronously on the
            // UI thread.
            SharedPreferences.Editor editor = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).edit();

            // Watchers are attached after the setText calls above, so prefilling does not write
            // back into preferences.
            emailEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Empty text is skipped, so clearing the field leaves the last non-empty value
                    // stored.
                    if (charSequence.length() != 0) {
                        editor.putString("AGENDA_EMAIL", charSequence.toString());
                        editor.commit();
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            mobileNumberEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    if (charSequence.length() != 0) {
                        // Mobile numbers must start with 9; anything else clears the field
                        if (charSequence.toString().startsWith("9")) {
                            editor.putString("AGENDA_MOBILE", charSequence.toString());
                            editor.commit();
                        }
                        else {
                            // Clearing re-enters this watcher with empty text, which the length
                            // check ignores; typing "8" empties the field and stores nothing,
                            // while "9" is stored.
                            mobileNumberEditText.setText("");
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            commentEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    if (charSequence.length() != 0) {
                        editor.putString("AGENDA_OBSERVATION", charSequence.toString());
                        editor.commit();
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }

        finalizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validation() returns either the literal "done" or a message to show.
                String validationMessage = validation();
                if (validationMessage.equals("done")) {
                        // All three current field values are saved here, including prefilled ones
                        // that no watcher ever stored.
                        SharedPreferences.Editor editor = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).edit();
                        editor.putString("AGENDA_EMAIL", emailEditText.getText().toString());
                        editor.putString("AGENDA_MOBILE", mobileNumberEditText.getText().toString());
                        editor.putString("AGENDA_OBSERVATION", commentEditText.getText().toString());
                        editor.commit();

                        ScheduleSelectedVO model = mItem.get(0);

                        // The message reads: first resource text, professional type name,
                        // professional name, "el día" with the date as dd/MM/yyyy, the third
                        // resource text, the time name and a period, then a blank line and the
                        // fourth resource text.
                        String message = getString(R.string.schedule_with_professor_summary_pop_up_message1) + " ";

                        message += model.getTypeOfProfessional().getName() + " ";
                        message += model.getProfessional().getName() + " ";
                        message += "el día ";
                        message += convertDate(model.getScheduleDate(), "dd/MM/yyyy") + " ";
                        message += getString(R.string.schedule_with_professor_summary_pop_up_message3);
                        message += " " + model.getScheduleTime().getName() + ".\n\n";
                        message += getString(R.string.schedule_with_professor_summary_pop_up_message4) + "\n";

                        // The dialog gets the raw field texts, the built message and the same
                        // first entry, tagged with Action.SUMMARY.
                        new ScheduleConfirmationDialog(getActivity(),
                                mobileNumberEditText.getText().toString(),
                                emailEditText.getText().toString(),
                                commentEditText.getText().toString(),
                                message,
                                getString(R.string.schedule_with_professor_summary_pop_up_title),
                                Action.SUMMARY,
                                model
                        ).show();
                    }

                else {
                    Toast.makeText(getActivity(),validationMessage, Toast.LENGTH_SHORT).show();
                }
            }
        });



        return rootView;
    }

    private boolean isValidMobile(String phone) {
        // Requires the whole string to match Android's general phone pattern, not just a part of
        // it.
        return android.util.Patterns.PHONE.matcher(phone).matches();
    }

    private boolean isValidEmail(String email) {
        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private String validation() {
        // Checks run in order and the first failure wins, moving focus to that field; the trimmed
        // mobile must be exactly nine characters, so "987654321" passes and " 98765432 " fails.
        if (mobileNumberEditText.getText().toString().trim().length() != 9) {
            mobileNumberEditText.requestFocus();
            return "Ingrese celular v\u00e1lido, este debe empezar con 9 y contener 9 d\u00edgitos";
        }
        else if (!isValidEmail(emailEditText.getText().toString())) {
            emailEditText.requestFocus();
            return "Ingrese correo v\u00e1lido, este debe contener @ y dominio";
        }
        else if (commentEditText.getText().toString().equals("")) {
            commentEditText.requestFocus();
            return "Ingrese observaciones";
        }

        // The click handler compares against this exact string, so both must change together.
        return "done";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // screenName, inherited from FragmentMelralor, is assigned before super.onCreate so it
        // already holds this screen's label when the base method runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    public static String convertDate(long dateInMilliseconds,String dateFormat) {
        // Formats epoch milliseconds in the device's default time zone; "dd/MM/yyyy" gives a
        // two-digit day and month and a four-digit year separated by slashes.
        return DateFormat.format(dateFormat, dateInMilliseconds).toString();
    }
}

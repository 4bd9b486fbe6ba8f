/*
 * Runs the first step of a multi-page enrollment flow. It shows the user's name as read-only text
 * and lets the user correct the email, phone and cellphone numbers and their area codes.
 * onCreateView reads an AutoEnrollmentVO from the arguments bundle and fills the fields.
 * setPhonesLimits caps each number's length at the digit count tied to its area code, either
 * looked up from the VO's area code lists or taken from a row the user picks in a dialog. The next
 * button runs isValidData, which copies the accepted values into the public saveDataStu fields and
 * then swaps in the activity's second page, on the back stack.
 */
package com.melralor.mooestroaiep.autoenrollment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.Constants;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.app.MelralorApp;
import com.melralor.mooestroaiep.autoenrollment.model.AreaCodePhoneVO;
import com.melralor.mooestroaiep.autoenrollment.model.AutoEnrollmentVO;
import com.melralor.mooestroaiep.notification.model.NotificationVO;
import com.melralor.mooestroaiep.utils.GaEvent;
import com.melralor.mooestroaiep.utils.MelralorWebView;

import java.util.HashMap;
import java.util.List;

/**
 * A Fragment representing the Auto Enrollment first page view
 * - Inflates the First page of the view of the Auto Enrollment flow with the received data.
 * - The First page shows the data of the User that needs to complete or correct: Email, Phone, Cellphone.
 * - Setup Navigation flow to the next page.
 * - Validates the data when the next button is clicked, informing the user.
 * - Holds the valid data temporarily.
 */
public class AutoEnrollment1Fragment extends FragmentMelralor {
    private EditText mEmail;//email data editable by the user
    private EditText mPhone, mCellphone;//phone data editable by the user
    private EditText mPhoneAC, mCellphoneAC;//Phone Area code data editable by the user
    private TextView mName, mLastName, mMotherLastName;//data unchangeable
    /**
     * Map taken from the arguments bundle; only its "autoenrollment" entry is read here.
     */
    private HashMap<String, Object> content;
    /**
     * Received user data. It stays null when no arguments arrived, and in that case
     * loadReturnedData is never called.
     */
    private AutoEnrollmentVO mAutoEnrollmentVO;
    /**
     * Exact length a phone number must have to pass isValidData, and also the LengthFilter cap on
     * mPhone. It starts at 0, and setPhonesLimits treats 0 or 20 as meaning no area code digit
     * count has been resolved yet.
     */
    private int maxDigitsForPhone;
    /**
     * Counterpart of maxDigitsForPhone for the cellphone field, with the same 0 and 20 handling.
     */
    private int maxDigitsForCellphone;
    private ActionBar mActionBar;
    /**
     * Values accepted by the last successful isValidData call. The two area code fields are also
     * written by the selection dialogs, and a non-null area code stops setPhonesLimits from
     * falling back to 20.
     */
    public String saveDataStuEmail, saveDataStuCellphone, saveDataStuPhone, saveDataStuCellphoneAC, saveDataStuPhoneAC ;

    /**
     * Method to configure the on touch action of buttons
     */
    private View.OnTouchListener onTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Dims the pressed view while the finger is down and restores full opacity on release;
            // returning false lets the normal click handling still run.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setAlpha(0.5f);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                v.setAlpha(1f);
            }
            return false;
        }
    };

    /**
     * Method to configure the on click action for back button
     */
    private View.OnClickListener goBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getActivity().finish();

        }
    };

    /**
     * Method to configure the on click action for next button
     */
    private View.OnClickListener goNextPage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Navigation happens only after validation passes; on failure isValidData has already
            // shown a toast naming the first problem found.
            if (isValidData()) {
                FragmentTransaction ft = AutoEnrollmentActivity.fm.beginTransaction();
                Bundle arguments = getArguments();
                // The second page is a single static instance held by the activity, and it
                // receives the same arguments bundle with the received content map.
                AutoEnrollmentActivity.fragment_2.setArguments(arguments);
                ft.replace(R.id.main_container, AutoEnrollmentActivity.fragment_2);
                // Adding to the back stack lets the back key return to this page instead of
                // leaving the activity.
                ft.addToBackStack(null);
                ft.commit();
            }
        }
    };

    /**
     * Inflates the correct view and sets up its views with the received information.
     *
     * @param inflater           Used to inflate the layout
     * @param container          parent view
     * @param savedInstanceState
     * @return Inflated view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.autoenrollment_page1_view_style_1, container, false);
        rootView.setBackgroundColor(getResources().getColor(R.color.white));

        // Assumes the host is an AppCompatActivity that has a support action bar.
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.autoenrollment_title);

        TextView title = (TextView) rootView.findViewById(R.id.subheader_titleTV);
        TextView subtitle = (TextView) rootView.findViewById(R.id.subheader_subtitleTV);
        title.setText(R.string.autoenrollment_subheader_title);
        // Subtitle text comes from a static field of AutoEnrollmentTask rather than from the
        // arguments.
        subtitle.setText(AutoEnrollmentTask.enrollmentMessage);

        mName = (TextView) rootView.findViewById(R.id.autoenrollment_nameTV);
        mLastName = (TextView) rootView.findViewById(R.id.autoenrollment_lastnameTV);
        mMotherLastName = (TextView) rootView.findViewById(R.id.autoenrollment_motherlastnameTV);
        mEmail = (EditText) rootView.findViewById(R.id.autoenrollment_emailET);
        mPhone = (EditText) rootView.findViewById(R.id.autoenrollment_phoneET);
        mCellphone = (EditText) rootView.findViewById(R.id.autoenrollment_cellphoneET);
        mPhoneAC = (EditText) rootView.findViewById(R.id.autoenrollment_phone_acET);
        mCellphoneAC = (EditText) rootView.findViewById(R.id.autoenrollment_cellphone_acET);

        ImageView back = (ImageView) rootView.findViewById(R.id.autoenrollment_back);
        Button next = (Button) rootView.findViewById(R.id.autoenrollment_next);

        // Each area code field gets both listeners. The focus listener opens the picker when the
        // field gains focus, and the click listener covers taps on a field that is already
        // focused, where no focus change happens.
        mPhoneAC.setOnFocusChangeListener(onFocusPhoneAC);
        mPhoneAC.setOnClickListener(onClickPhoneAC);

        mCellphoneAC.setOnFocusChangeListener(onFocusCellphoneAC);
        mCellphoneAC.setOnClickListener(onClickCellphoneAC);

        back.setOnClickListener(goBack);
        next.setOnClickListener(goNextPage);
        // The pressed-state touch feedback is attached only when Constants.API is above 10.
        if (Constants.API > Build.VERSION_CODES.GINGERBREAD_MR1) {
            next.setOnTouchListener(onTouch);
        }

        Bundle arguments = getArguments();
        if (arguments != null) {
            content = (HashMap<String, Object>) arguments.get("com.melralor.mooestroaiep.content");
            // If the map lacks the "autoenrollment" entry, mAutoEnrollmentVO stays null and the
            // fields are left empty.
            mAutoEnrollmentVO = (AutoEnrollmentVO) content.get("autoenrollment");

            if (mAutoEnrollmentVO != null) {
                loadReturnedData();
            }
        }

        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * Insert a zero before a number with only one digit
     *
     * @param val number to be shown in two digits
     * @return String with the String with two digits or if bigger than 9 without adding a zero
     */
    private String valueInTwoDigits(String val) {
        return String.format("%02d", Integer.valueOf(val));
    }

    /**
     * Re-applies the limits for Phone and Cell Phone
     */
    @Override
    public void onResume() {
        super.onResume();
        // Limits are applied again each time the fragment resumes, for example after returning
        // from the second page or the help web view, so area code choices already saved keep their
        // digit counts.
        setPhonesLimits();
    }


    /**
     * Fills the views with the received user data and applies the input limits
     */
    private void loadReturnedData() {

        // Runs on every view creation, so whenever the view is rebuilt the fields are refilled
        // from the received data rather than from the saveDataStu values.
        mName.setText(mAutoEnrollmentVO.getName());
        mLastName.setText(mAutoEnrollmentVO.getLastName());
        mMotherLastName.setText(mAutoEnrollmentVO.getMotherLastName());
        mEmail.setText(mAutoEnrollmentVO.getEmail());
        mPhone.setText(mAutoEnrollmentVO.getPhone());
        mCellphone.setText(mAutoEnrollmentVO.getCellphone());
        // The email cap arrives as a string; Integer.valueOf throws NumberFormatException if it is
        // not a plain integer.
        int maxLength = Integer.valueOf(mAutoEnrollmentVO.getEmailMaxLength());
        mEmail.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        // Area code text comes from the VO; setPhonesLimits below matches these same VO values,
        // not the field text, against the area code lists.
        mPhoneAC.setText(mAutoEnrollmentVO.getPhoneAreaCode());
        mCellphoneAC.setText(mAutoEnrollmentVO.getCellphoneAreaCode());

        setPhonesLimits();
    }


    /**
     * Validating the data once the next button is clicked
     *
     * @return True if all data is valid, otherwise False
     */
    private boolean isValidData() {

        AutoEnrollmentActivity activity = (AutoEnrollmentActivity) getActivity();

        // Checks run in a fixed order and stop at the first failure, so the user sees one toast at
        // a time: empty email, malformed email, no number at all, then each number's length and
        // area code.
        if (mEmail.getText().length() == 0) {
            activity.showToast(getString(R.string.autoenrollment_err_noEmail));
            return false;
        } else if (!AutoEnrollmentActivity.isValidEmail(mEmail.getText())) {
            activity.showToast(getString(R.string.autoenrollment_err_invalidEmail));
            return false;
        } else if (!hasPhoneOrCellphone()) {
            activity.showToast(getString(R.string.autoenrollment_err_noPhoneOrCellphone));
            return false;
        } else {
            // Both blocks below together require every non-empty number to have exactly its max
            // digit count and a non-empty area code. Example: maxDigitsForPhone 8, phone
            // "12345678", area code "55" and an empty cellphone. The first block checks the phone,
            // the second finds the cellphone empty and checks the phone again, and validation
            // passes.
            if (mPhone.getText().length() == 0) {
                // The length must equal the digit count exactly, so a short number fails. A longer
                // one can only be present if it was typed before the current filter was set,
                // because LengthFilter does not trim text already in the field.
                if (mCellphone.getText().length() != maxDigitsForCellphone) {
                    activity.showToast(getString(R.string.autoenrollment_err_invalidCellphone));
                    return false;
                } else if (mCellphoneAC.getText().length() == 0) {
                    activity.showToast(getString(R.string.autoenrollment_err_invalidCellphone));
                    return false;
                }
            } else if (mPhone.getText().length() != maxDigitsForPhone) {
                activity.showToast(getString(R.string.autoenrollment_err_invalidPhone));
                return false;
            } else if (mPhoneAC.getText().length() == 0) {
                activity.showToast(getString(R.string.autoenrollment_err_invalidPhone));
                return false;
            }


            // An empty cellphone means the phone was the only number given, so the phone is
            // checked here again; otherwise the cellphone gets its own check.
            if (mCellphone.getText().length() == 0) {

                if (mPhone.getText().length() != maxDigitsForPhone) {
                    activity.showToast(getString(R.string.autoenrollment_err_invalidPhone));
                    return false;
                } else if (mPhoneAC.getText().length() == 0) {
                    activity.showToast(getString(R.string.autoenrollment_err_invalidPhone));
                    return false;
                }
            } else {
                if (mCellphone.getText().length() != maxDigitsForCellphone) {
                    activity.showToast(getString(R.string.autoenrollment_err_invalidCellphone));
                    return false;
                } else if (mCellphoneAC.getText().length() == 0) {
                    activity.showToast(getString(R.string.autoenrollment_err_invalidCellphone));
                    return false;
                }
            }
        }
        // Values are stored only after every check passed, so the saveDataStu fields never hold
        // rejected input.
        saveDataStuEmail = mEmail.getText().toString();

        saveDataStuPhoneAC = mPhoneAC.getText().toString();
        saveDataStuCellphoneAC = mCellphoneAC.getText().toString();
        // Area codes are saved as typed even when their number is empty, while an empty number
        // becomes the literal "EMPTY" rather than an empty string.
        saveDataStuPhone = mPhone.getText().length() > 0 ? mPhone.getText().toString() : "EMPTY";
        saveDataStuCellphone = mCellphone.getText().length() > 0 ? mCellphone.getText().toString() : "EMPTY";

        // The keyboard is hidden only on success, so after a failed check the user stays in the
        // form to correct it.
        activity.hideKeyboard();
        return true;
    }

    /**
     * Set the container to create the menu bar with the buttons for the help and exit
     *
     * @param menu     data container to create the menu
     * @param inflater Used to inflate the layout
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflates the exit and help items handled by onOptionsItemSelected.
        inflater.inflate(R.menu.menu_autoenrollment, menu);

    }

    /**
     * if the exit button of the menu is pressed this method finish the current activity
     * if the help button of the menu is pressed this method shows the web view with the help information
     *
     * @param item that is pressed
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menuitem_exit://exit button
                getActivity().finish();
                return true;

            case R.id.menuitem_help://help button
                FragmentTransaction ft = AutoEnrollmentActivity.fm.beginTransaction();
                // The help URL is the first entry of the VO's help pages, so the VO must be loaded
                // and that list must have at least one element.
                String URL_FAQ = mAutoEnrollmentVO.getHelpPages().get(0);
                String TITLE = getString(R.string.autoenrollment_title_faq);//title
                // A color resource id is passed under the header image key.
                int headerImg = R.color.ae_blue;
                Intent intent = new Intent(getActivity(), MelralorWebView.class);
                intent.putExtra("melralor.KEY_URL", URL_FAQ);
                intent.putExtra("melralor.KEY_TITLE", TITLE);
                intent.putExtra("melralor.KEY_HEADER_IMG", headerImg);
                startActivity(intent);
                return true;
            default:
                // Items other than exit and help go to the base class.
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Set the limits for Phone and Cell Phone with the received area code data
     */
    private void setPhonesLimits() {

        // A null saved area code means the user has neither picked one nor passed validation. The
        // limit is then reset to 20, which the lookup below treats as unresolved. Once a code is
        // saved, the limit chosen earlier is kept across resumes.
        if (saveDataStuPhoneAC == null) {
            maxDigitsForPhone = 20;
        }
        // This cap takes effect at once and is replaced below if the area code lookup finds a
        // match.
        mPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxDigitsForPhone)});

        if (saveDataStuCellphoneAC == null) {
            maxDigitsForCellphone = 20;
        }
        mCellphone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxDigitsForCellphone)});


        // Looks up the VO's own phone area code in the phone area code list and takes that row's
        // digit count. Every row is scanned, so a later match overwrites an earlier one, and with
        // no match the limit is left unchanged. Example: VO area code "55" with a row ("55", "8")
        // gives maxDigitsForPhone 8 and an 8-character filter.
        if (maxDigitsForPhone == 0 || maxDigitsForPhone == 20) {
            List<AreaCodePhoneVO> rows = mAutoEnrollmentVO.getAreaCodePhoneVOList();
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i).getAreaCode().equalsIgnoreCase(mAutoEnrollmentVO.getPhoneAreaCode())) {
                    maxDigitsForPhone = Integer.valueOf(rows.get(i).getDigits());
                    mPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxDigitsForPhone)});
                }
            }
        }else{
            // A limit already resolved from a selection is reapplied unchanged.
            mPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxDigitsForPhone)});
        }

        // Same lookup for the cellphone, using the cellphone area code list and the VO's cellphone
        // area code.
        if (maxDigitsForCellphone == 0 || maxDigitsForCellphone == 20) {
            List<AreaCodePhoneVO> rows = mAutoEnrollmentVO.getAreaCodeCellphoneVOList();

            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i).getAreaCode().equalsIgnoreCase(mAutoEnrollmentVO.getCellphoneAreaCode())) {
                    maxDigitsForCellphone = Integer.valueOf(rows.get(i).getDigits());
                    mCellphone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxDigitsForCellphone)});
                }
            }
        }else
        mCellphone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxDigitsForCellphone)});
    }

    /**
     * When the field gains focus and area codes were received, shows a dialog
     * to allow the user to select the area code for the phone number.
     */
    private View.OnFocusChangeListener onFocusPhoneAC = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            // Only gaining focus opens the picker; losing focus does nothing.
            if (b == true) {
                final List<AreaCodePhoneVO> row = mAutoEnrollmentVO.getAreaCodePhoneVOList();
                // With an empty area code list no dialog is shown and nothing changes.
                if (row.size() > 0) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    // The dialog is not cancelable, so it closes only through Cancel or a
                    // selection; Cancel leaves the area code, limit and saved value unchanged.
                    builder.setCancelable(false);
                    builder.setTitle(R.string.autoenrollment_select_phoneAC);
                    final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_singlechoice);
                    // Items are added in list order, so the clicked position indexes the same row
                    // in the selection handler.
                    for (int i = 0; i < row.size(); i++) {
                        arrayAdapter.add(row.get(i).getAreaCode());
                    }
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // A selection updates the field, the saved area code, the required
                            // digit count and the input filter together. The saved code keeps
                            // setPhonesLimits from resetting the limit later. The new filter does
                            // not shorten text already in mPhone, so a longer existing number
                            // fails validation until it is edited.
                            String areaCode = row.get(which).getAreaCode();
                            String digitsSelected = row.get(which).getDigits();
                            mPhoneAC.setText(areaCode);
                            saveDataStuPhoneAC = areaCode;
                            // Digit counts are stored as strings; Integer.valueOf throws
                            // NumberFormatException on a non-numeric value.
                            maxDigitsForPhone = Integer.valueOf(digitsSelected);
                            mPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxDigitsForPhone)});

                        }
                    });
                    builder.show();

                }
            }
        }
    };
    /**
     * On click, when area codes were received, shows a dialog
     * to allow the user to select the area code for the phone number.
     */
    private View.OnClickListener onClickPhoneAC = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Same picker and selection effects as onFocusPhoneAC, reached by a click while the
            // field keeps its focus.
            final List<AreaCodePhoneVO> row = mAutoEnrollmentVO.getAreaCodePhoneVOList();
            if (row.size() > 0) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setCancelable(false);
                builder.setTitle(R.string.autoenrollment_select_phoneAC);
                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_singlechoice);
                for (int i = 0; i < row.size(); i++) {
                    arrayAdapter.add(row.get(i).getAreaCode());
                }
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String areaCode = row.get(which).getAreaCode();
                        String digitsSelected = row.get(which).getDigits();
                        mPhoneAC.setText(areaCode);
                        saveDataStuPhoneAC = areaCode;
                        maxDigitsForPhone = Integer.valueOf(digitsSelected);
                        mPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxDigitsForPhone)});
                    }
                });
                builder.show();

            }

        }
    };
    /**
     * When the field gains focus and area codes were received, shows a dialog
     * to allow the user to select the area code for the cellphone number.
     */
    private View.OnFocusChangeListener onFocusCellphoneAC = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            if (b == true) {
                // Cellphone variant: it reads the cellphone area code list and updates the
                // cellphone field, its saved code, its limit and its filter.
                final List<AreaCodePhoneVO> row = mAutoEnrollmentVO.getAreaCodeCellphoneVOList();
                if (row.size() > 0) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setCancelable(false);
                    builder.setTitle(R.string.autoenrollment_select_cellPhoneAC);
                    final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_singlechoice);
                    for (int i = 0; i < row.size(); i++) {
                        arrayAdapter.add(row.get(i).getAreaCode());
                    }
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            String areaCode = row.get(which).getAreaCode();
                            String digitsSelected = row.get(which).getDigits();
                            mCellphoneAC.setText(areaCode);
                            // Setting the saved cellphone area code stops setPhonesLimits from
                            // resetting maxDigitsForCellphone to 20 on the next resume.
                            saveDataStuCellphoneAC = areaCode;
                            maxDigitsForCellphone = Integer.valueOf(digitsSelected);
                            mCellphone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxDigitsForCellphone)});

                        }
                    });
                    builder.show();

                }

            }
        }
    };
    /**
     * On click, when area codes were received, shows a dialog
     * to allow the user to select the area code for the cellphone number.
     */
    private View.OnClickListener onClickCellphoneAC = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Click counterpart of onFocusCellphoneAC, with the same selection effects on the
            // cellphone field and limit.
            final List<AreaCodePhoneVO> row = mAutoEnrollmentVO.getAreaCodeCellphoneVOList();
            if (row.size() > 0) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setCancelable(false);
                builder.setTitle(R.string.autoenrollment_select_cellPhoneAC);
                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_singlechoice);
                for (int i = 0; i < row.size(); i++) {
                    arrayAdapter.add(row.get(i).getAreaCode());
                }
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String areaCode = row.get(which).getAreaCode();
                        String digitsSelected = row.get(which).getDigits();
                        mCellphoneAC.setText(areaCode);
                        saveDataStuCellphoneAC = areaCode;
                        maxDigitsForCellphone = Integer.valueOf(digitsSelected);
                        mCellphone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxDigitsForCellphone)});
                    }
                });
                builder.show();

            }

        }
    };

    /**
     * Set up the screen name to Google Analytics Track and send the step event
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        GaEvent gEvent;
        // The screen name is assigned before super.onCreate, so it is already in place when the
        // base class's onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);

        AutoEnrollmentActivity activity = (AutoEnrollmentActivity) getActivity();
        // When the activity holds a nudge notification, its tag followed by "||" prefixes the
        // event label; otherwise the label is just the step name. Example: tag "abc" gives
        // "abc||Enrollment Step 1".
        NotificationVO nudge = AutoEnrollmentActivity.nudge;
        gEvent = new GaEvent("Enrollment Interaction", "Enrollment Step 1",
                ((nudge != null) ? (nudge.getgTag() + "||") : "") + "Enrollment Step 1", null, "Application");
        // The step event is sent once each time this fragment is created.
        MelralorApp.sendEvent(gEvent);
    }


    /**
     * Screen name for analytics tracking, assigned to screenName in onCreate.
     */
    private static final String SCREEN_NAME = "AUTOENROL USERDATA";

    /**
     * Trims both fields, so a number made only of spaces counts as empty, and returns true when
     * either trimmed text is non-empty. Example: phone "  " and cellphone "" give false, and
     * isValidData then shows the no-number toast.
     */
    private boolean hasPhoneOrCellphone() {

        String phone = mPhone.getText().toString().trim();
        String cellPhone = mCellphone.getText().toString().trim();

        int phoneLenght = phone.length();
        int cellPhoneLenght = cellPhone.length();

        return phoneLenght != 0 || cellPhoneLenght != 0;

    }
}

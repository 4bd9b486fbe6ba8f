/*
 * Shows the first page of the additional-agreements flow. It displays the student's name, id,
 * address and city from an AdditionalAgreementsVO passed in the arguments, and it collects a
 * cellphone number with its area code. Picking an area code from a dialog sets
 * maxDigitsForCellphone, which both limits the cellphone field's length and is the exact length
 * isValidData requires. setPhonesLimits sets up that limit from the student's stored area code
 * when none has been picked. When validation passes, the activity's shared fragment_2 replaces
 * this page with the same arguments, and the page is added to the back stack.
 */
package com.melralor.mooestroaiep.additionalagreements;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.melralor.mooestroaiep.additionalagreements.model.AdditionalAgreementsVO;
import com.melralor.mooestroaiep.additionalagreements.model.AreaCodePhoneVO;
import com.melralor.mooestroaiep.app.Constants;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.autoenrollment.AutoEnrollmentTask;

import java.util.HashMap;
import java.util.List;

/**
 * This fragment is called by <code>AdditionalAgreementsActivity</code>
 * and it shows the Student Cellphone screen with forward action defined.
 */
public class AdditionalAgreements1Fragment extends FragmentMelralor {
    private static final String SCREEN_NAME = "ADDITIONAL AGREEMENTS 1";

    private ActionBar mActionBar;

    private TextView mName;
    private TextView mId;
    private TextView mAddress;
    private TextView mCity;

    private EditText mCellphone;
    private EditText mCellphoneAC;

    /**
     * Area code chosen in the dialog or confirmed by isValidData. While it is null,
     * setPhonesLimits falls back to the default limit of 20.
     */
    public String saveDataStuCellphoneAC;
    /**
     * Cellphone number stored by isValidData after it passes.
     */
    public String saveDataStuCellphone;

    /**
     * Length limit shared by the dialog listeners, setPhonesLimits and isValidData. It stays 0
     * until one of them sets it.
     */
    private int maxDigitsForCellphone;

    private AdditionalAgreementsVO mAdditionalAgreementsVO;
    private HashMap<String, Object> content;

    /**
     * Dims a view to half opacity while it is pressed. Returning false lets the normal click still
     * be delivered.
     */
    private View.OnTouchListener onTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setAlpha((float) 0.5);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                v.setAlpha((float) 1);
            }
            return false;
        }
    };

    private View.OnClickListener goBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getActivity().finish();
        }
    };
    /**
     * Reuses the activity's static FragmentManager and fragment_2 instance and passes the same
     * Bundle, so page 2 gets the same content map. Adding to the back stack makes Back return to
     * this page.
     */
    private View.OnClickListener goNextPage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isValidData()) {
                FragmentTransaction ft = AdditionalAgreementsActivity.fm.beginTransaction();
                Bundle args = getArguments();
                AdditionalAgreementsActivity.fragment_2.setArguments(args);
                ft.replace(R.id.main_container, AdditionalAgreementsActivity.fragment_2);
                ft.addToBackStack(null);
                ft.commit();

            }
        }
    };

    /**
     * The bundle key holds a HashMap whose "additional" entry is the AdditionalAgreementsVO. If
     * arguments exist but that map is missing, content.get throws. setPhonesLimits and the
     * area-code dialogs read mAdditionalAgreementsVO, so the VO is expected to be present.
     */
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View mContentView = inflater.inflate(R.layout.additional_agreements_page1_view_style_1, container, false);
        mContentView.setBackgroundColor(getResources().getColor(R.color.white));

        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        mActionBar.setTitle(R.string.autoenrollment_title);

        TextView title = mContentView.findViewById(R.id.subheader_titleTV);
        TextView subTitle = mContentView.findViewById(R.id.subheader_subtitleTV);

        title.setText(R.string.additional_subheader);
        subTitle.setText(AutoEnrollmentTask.enrollmentMessage);

        mName = mContentView.findViewById(R.id.aa_student_name_tv);
        mId = mContentView.findViewById(R.id.aa_student_id_tv);
        mAddress = mContentView.findViewById(R.id.aa_student_address_tv);
        mCity = mContentView.findViewById(R.id.aa_student_city_tv);

        mCellphone = mContentView.findViewById(R.id.autoenrollment_cellphoneET);
        mCellphoneAC = mContentView.findViewById(R.id.autoenrollment_cellphone_acET);

        ImageView backButton = mContentView.findViewById(R.id.autoenrollment_back);

        Button goNext = mContentView.findViewById(R.id.autoenrollment_next);

        // The Area Code dropDown list
        mCellphoneAC.setOnFocusChangeListener(onFocusCellphoneAC);
        mCellphoneAC.setOnClickListener(onClickCellphoneAC);

        // Set the click listener
        backButton.setOnClickListener(goBack);
        goNext.setOnClickListener(goNextPage);

        // The touch feedback is attached only when Constants.API is above 10.
        if (Constants.API > Build.VERSION_CODES.GINGERBREAD_MR1) {
            goNext.setOnTouchListener(onTouch);
        }

        // Get Intent Extras
        Bundle extras = getArguments();
        if (extras != null) {
            content = (HashMap<String, Object>) extras.get("com.melralor.mooestroaiep.content");
            mAdditionalAgreementsVO = (AdditionalAgreementsVO) content.get("additional");
            if (mAdditionalAgreementsVO != null) {
                loadReturnedData();
            }
        }
        setHasOptionsMenu(true);
        return mContentView;
    }

    /**
     * Parses the text as an int and pads it with zeros to at least two digits: "7" becomes "07",
     * and "123" stays "123". Text that is not a number throws NumberFormatException.
     */
    private String valueInTwoDigits(String number) {
        int digit = Integer.valueOf(number);
        return String.format("%02d", digit);

    }

    /**
     * Runs setPhonesLimits again on every resume, because the limit may need to be rebuilt from
     * the student's stored area code.
     */
    public void onResume() {
        super.onResume();
        setPhonesLimits();
    }

    private void loadReturnedData() {
        mName.setText(mAdditionalAgreementsVO.getStudentName());
        mId.setText(mAdditionalAgreementsVO.getStudentIdentityDocument());
        mAddress.setText(mAdditionalAgreementsVO.getStudentAddress());
        mCity.setText(mAdditionalAgreementsVO.getStudentCity());
        setPhonesLimits();
    }

    /**
     * The number must not be blank, its full length (not trimmed) must equal
     * maxDigitsForCellphone, and the area code field must not be empty. Each failure shows a toast
     * and returns false. With a limit of 10, "55123" is rejected. With no area code picked and no
     * stored match, the limit stays 20, so exactly 20 characters are needed.
     */
    private boolean isValidData() {
        AdditionalAgreementsActivity act = (AdditionalAgreementsActivity) getActivity();
        if (hasPhoneOrCellphone()) {
            if (mCellphone.getText().length() != maxDigitsForCellphone) {
                act.showToast(getString(R.string.autoenrollment_err_invalidCellphone));
                return false;
            } else if (mCellphoneAC.getText().length() != 0) {
                saveDataStuCellphoneAC = mCellphoneAC.getText().toString();
            } else {
                act.showToast(getString(R.string.autoenrollment_err_invalidCellphone));
                return false;
            }
            // Cellphone saving
            saveDataStuCellphone = mCellphone.getText().length() > 0 ? mCellphone.getText().toString() : "EMPTY";
            act.hideKeyboard();
        } else {
            act.showToast(getString(R.string.additional_cellphone_empty_alert));
            return  false;
        }
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_autoenrollment, menu);
        // Drops the help entry from the inflated autoenrollment menu for this page.
        menu.removeItem(R.id.menuitem_help);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuitem_exit:
                getActivity().finish();
                return true;
            case R.id.menuitem_help:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Opens the area-code picker when the field gains focus, which covers the tap that first
     * focuses the field. onClickCellphoneAC shows the same dialog for taps while the field is
     * already focused. The dialog cannot be cancelled from outside, so it closes only through
     * Cancel or a choice.
     */
    private View.OnFocusChangeListener onFocusCellphoneAC = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                final List<AreaCodePhoneVO> listVO = mAdditionalAgreementsVO.getAreaCodeCellphoneVOList();
                // With no area codes, no dialog appears and the limit stays as it was.
                if (listVO.size() > 0) {
                    AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
                    build.setCancelable(false);
                    build.setTitle(R.string.autoenrollment_select_cellPhoneAC);

                    final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(),
                            android.R.layout.select_dialog_singlechoice);
                    for (int i = 0; i < listVO.size(); i++) {
                        arrayAdapter.add(listVO.get(i).getAreaCode());
                    }

                    build.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    build.setAdapter(arrayAdapter,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // A choice sets the field text, saveDataStuCellphoneAC and the
                                    // length limit together. For example, digits "10" limits the
                                    // cellphone field to 10 characters, and isValidData then
                                    // requires exactly 10. Digits that are not numeric throw
                                    // NumberFormatException.
                                    String code = listVO.get(which).getAreaCode();
                                    String digits = listVO.get(which).getDigits();
                                    mCellphoneAC.setText(code);
                                    saveDataStuCellphoneAC = code;
                                    maxDigitsForCellphone = (Integer.valueOf(digits));
                                    mCellphone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxDigitsForCellphone)});
                                }
                            });
                    build.show();
                }
            }
        }
    };

    /**
     * Same picker and the same effects as onFocusCellphoneAC, shown on a click.
     */
    private View.OnClickListener onClickCellphoneAC = new View.OnClickListener() {
        public void onClick(View v) {
            final List<AreaCodePhoneVO> listVO = mAdditionalAgreementsVO.getAreaCodeCellphoneVOList();
            if (listVO.size() > 0) {
                AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
                build.setCancelable(false);
                build.setTitle(R.string.autoenrollment_select_cellPhoneAC);

                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                        getActivity(),
                        android.R.layout.select_dialog_singlechoice);
                for (int i = 0; i < listVO.size(); i++) {
                    arrayAdapter.add(listVO.get(i).getAreaCode());
                }

                build.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                build.setAdapter(arrayAdapter,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                String code = listVO.get(which)
                                        .getAreaCode();
                                String digits = listVO.get(which)
                                        .getDigits();
                                mCellphoneAC.setText(code);
                                saveDataStuCellphoneAC = code;
                                maxDigitsForCellphone = (Integer.valueOf(digits));
                                mCellphone
                                        .setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                                                maxDigitsForCellphone)});
                            }
                        });
                build.show();

            }
        }
    };

    /**
     * Until an area code is picked, the limit is reset to 20. A limit of 0 or 20 is then replaced
     * by the digits of the list entry whose area code matches the student's stored one, ignoring
     * case, and the last match wins. For example, a stored code "55" whose entry has digits "8"
     * gives a limit of 8. The lookup does not set saveDataStuCellphoneAC, so it runs again on each
     * resume. A picked limit of exactly 20 is also looked up again.
     */
    private void setPhonesLimits() {
        // Setting the Cellphone maximum length - Max digits
        if (saveDataStuCellphoneAC == null) {
            maxDigitsForCellphone = 20;
        }
        mCellphone.setFilters(
                new InputFilter[]{new InputFilter.LengthFilter(maxDigitsForCellphone)});


        if (maxDigitsForCellphone == 0
                || maxDigitsForCellphone == 20) {
            final List<AreaCodePhoneVO> listVO_Cellphone = mAdditionalAgreementsVO
                    .getAreaCodeCellphoneVOList();

            for (int i = 0; i < listVO_Cellphone.size(); i++) {
                if (listVO_Cellphone
                        .get(i)
                        .getAreaCode()
                        .equalsIgnoreCase(
                                mAdditionalAgreementsVO
                                        .getStudentCellphoneAreaCode())) {

                    maxDigitsForCellphone = (Integer
                            .valueOf(listVO_Cellphone
                                    .get(i)
                                    .getDigits()));
                    mCellphone
                            .setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                                    maxDigitsForCellphone)});
                }
            }

        } else {
            mCellphone.setFilters(
                    new InputFilter[]{new InputFilter.LengthFilter(maxDigitsForCellphone)});
        }
    }

    /**
     * screenName is assigned before super.onCreate, so it is already set when the base class's
     * onCreate runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    /**
     * Trims the text first, so a field holding only spaces counts as empty.
     */
    private boolean hasPhoneOrCellphone() {
        return (mCellphone.getText().toString().trim().length() != 0);
    }
}

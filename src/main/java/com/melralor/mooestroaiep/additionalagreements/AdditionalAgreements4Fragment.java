/*
 * Shows the installment-plan step of the additional agreements flow: it titles the screen, reads
 * the shared content map from its arguments, shows the chosen plan's count, amount and last
 * amount, and wires back, next, touch-dimming and menu handlers. The chosen plan lives in the
 * three public saveData fields, not in the views. onCreate clears them, the selection dialog fills
 * or clears them, and onCreateView copies them back into the text views. Moving forward runs
 * isValidData, which reports through the hosting AdditionalAgreementsActivity. The help item opens
 * the fourth help page in MelralorWebView.
 */
package com.melralor.mooestroaiep.additionalagreements;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.Constants;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.autoenrollment.AutoEnrollment45Fragment;
import com.melralor.mooestroaiep.autoenrollment.AutoEnrollmentTask;
import com.melralor.mooestroaiep.autoenrollment.model.AutoEnrollmentVO;
import com.melralor.mooestroaiep.autoenrollment.model.PaymentDataVO;
import com.melralor.mooestroaiep.utils.MelralorWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdditionalAgreements4Fragment extends FragmentMelralor {

    /**
     * Comes from the "autoenrollment" entry of the content map; it stays null when the fragment
     * has no arguments.
     */
    private AutoEnrollmentVO mAutoEnrollmentVO;
    private HashMap<String, Object> content;
    private ImageView mSelectCuotes;
    private TextView mNumberPayment;
    private TextView mValuePayment;
    private TextView mLastPayment;
    private TextView mTotalPayment;
    /**
     * The choices for the installment dialog; position i here is row i + 1 in that dialog.
     */
    private List<PaymentDataVO> listVO;
    /**
     * The chosen plan's strings; null means no plan is chosen. They live on the fragment, not the
     * view, so they survive a view rebuilt from the back stack.
     */
    public String saveDataInstallments;
    public String saveDataAmmount;
    public String saveDataLastFeeAmmount;

    private static final String SCREEN_NAME = "AUTOENROL RESUME";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.autoenrollment_page45_view_style_1, container, false);
        view.setBackgroundColor(this.getResources().getColor(R.color.white));

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.autoenrollment_title);

        TextView title = (TextView) view.findViewById(R.id.subheader_titleTV);
        TextView subTitle = (TextView) view.findViewById(R.id.subheader_subtitleTV);

        title.setText(R.string.autoenrollment_subheader_title);
        // The subtitle is read from a static field of AutoEnrollmentTask, so it shows whatever
        // that field holds when the view is built.
        subTitle.setText(AutoEnrollmentTask.enrollmentMessage);

        mNumberPayment = (TextView) view.findViewById(R.id.tuition_fee_number_payment);
        mValuePayment = (TextView) view.findViewById(R.id.tuition_value_fee_payment);
        mLastPayment = (TextView) view.findViewById(R.id.tuition_last_fee_payment);
        mSelectCuotes = (ImageView) view.findViewById(R.id.tuition_fee_select_cuotes);
        mSelectCuotes.setOnClickListener(onClickSelectInstallments);

        listVO = new ArrayList<PaymentDataVO>();

        Bundle b = getArguments();
        if(b!=null){
            // The arguments must map this key to a HashMap that holds an "autoenrollment" value,
            // otherwise the cast or the next line fails.
            content = (HashMap<String, Object>) b.get("com.melralor.mooestroaiep.content");
            mAutoEnrollmentVO = (AutoEnrollmentVO) content.get("autoenrollment");
            // The tuition plans (concept "1") are the choices of this step.
            listVO = AutoEnrollment45Fragment.setTuitionFeeList(mAutoEnrollmentVO.getPaymentDataVOList(), "1");
        }


        // Restores the saved choice on a rebuilt view; a null field falls back to the placeholder
        // tag or "-".
        if (saveDataInstallments == null) {
            mNumberPayment.setText(getString(R.string.autoenrollment_tag_select));
        } else {
            mNumberPayment.setText(saveDataInstallments);
        }
        if (saveDataAmmount == null) {
            mValuePayment.setText("-");
        } else {
            mValuePayment.setText(saveDataAmmount);
        }
        if (saveDataLastFeeAmmount == null) {
            mLastPayment.setText("-");
        } else {
            mLastPayment.setText(saveDataLastFeeAmmount);
        }

        ImageView mGoBack = (ImageView) view.findViewById(R.id.autoenrollment_back);
        Button mGoNext = (Button) view.findViewById(R.id.autoenrollment_next);
        mGoBack.setOnClickListener(goBack);
        mGoNext.setOnClickListener(goNextPage);
        if (Constants.API > Build.VERSION_CODES.GINGERBREAD_MR1) {
            mGoBack.setOnTouchListener(onTouch);
            mGoNext.setOnTouchListener(onTouch);
        }

        // Without this call onCreateOptionsMenu is never invoked and the exit and help items never
        // appear.
        this.setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_autoenrollment, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuitem_exit:
                getActivity().finish();
                return true;
            case R.id.menuitem_help:
                AdditionalAgreementsActivity.fm.beginTransaction();
                // Index 3 picks this step's own help page, so the help list must have at least
                // four entries and mAutoEnrollmentVO must be set.
                String url = mAutoEnrollmentVO.getHelpPages().get(3);
                String title = getString(R.string.autoenrollment_title_faq);
                Intent intent = new Intent(getActivity(), MelralorWebView.class);
                intent.putExtra("melralor.KEY_URL", url);
                intent.putExtra("melralor.KEY_TITLE", title);
                intent.putExtra("melralor.KEY_HEADER_IMG", R.color.ae_blue);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private View.OnClickListener goBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Returns to the previous step by undoing the last back-stack transaction.
            getFragmentManager().popBackStack();
        }
    };

    private View.OnClickListener goNextPage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // isValidData shows a toast when no plan is chosen and hides the keyboard when one is.
            isValidData();
        }
    };

    private View.OnClickListener onClickSelectInstallments = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With an empty list no dialog is built at all.
            if (listVO.size() > 0) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // Not cancelable, so only Cancel or picking a row closes it.
                builder.setCancelable(false);
                builder.setTitle(R.string.autoenrollment_select_installments);
                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_singlechoice);
                // Row 0 is the placeholder, which shifts every plan down by one row.
                arrayAdapter.add(getString(R.string.autoenrollment_tag_select));
                for (int i = 0; i < listVO.size(); i++) {
                    arrayAdapter.add(listVO.get(i).getInstallments());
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
                        // The first entry is the "select" placeholder and clears the choice
                        if (which == 0) {
                            mNumberPayment.setText(getString(R.string.autoenrollment_tag_select));
                            mValuePayment.setText("-");
                            mLastPayment.setText("-");
                            saveDataInstallments = null;
                            saveDataAmmount = null;
                            saveDataLastFeeAmmount = null;
                        } else {
                            // Row to list mapping: tapping row 2 reads listVO.get(1), the second
                            // plan. All three fields are copied together so the display and saved
                            // state stay consistent.
                            String valueInstallments = listVO.get(which - 1).getInstallments();
                            String valueAmmount = listVO.get(which - 1).getAmmount();
                            String valueAmmountLastInstallment = listVO.get(which - 1).getAmmountLastInstallment();
                            mNumberPayment.setText(valueInstallments);
                            mValuePayment.setText(valueAmmount);
                            mLastPayment.setText(valueAmmountLastInstallment);
                            saveDataInstallments = valueInstallments;
                            saveDataAmmount = valueAmmount;
                            saveDataLastFeeAmmount = valueAmmountLastInstallment;
                        }
                    }
                });
                builder.show();
            }

        }
    };

    /**
     * Judges the choice from the displayed text, not the saved fields: text equal to the
     * placeholder, ignoring case, means nothing was chosen. Returns true only after hiding the
     * keyboard.
     */
    private boolean isValidData() {
        AdditionalAgreementsActivity activity = (AdditionalAgreementsActivity) getActivity();
        if (mNumberPayment.getText().toString().equalsIgnoreCase(getString(R.string.autoenrollment_tag_select))) {
            activity.showToast(getString(R.string.autoenrollment_err_noInstallment));
            return false;
        }
        activity.hideKeyboard();
        return true;
    }

    /**
     * Dims the pressed button to half opacity and restores it on release. Returning false leaves
     * the event unconsumed, so the click listener still fires.
     */
    private View.OnTouchListener onTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setAlpha(0.5f);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setAlpha(1f);
            }
            return false;
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState){
        // Set before super.onCreate so the value is already in place while the base onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);

        // A freshly created fragment starts with no plan chosen, so onCreateView shows the
        // placeholder.
        saveDataLastFeeAmmount = null;
        saveDataInstallments = null;
        saveDataAmmount = null;
    }
}

/*
 * Shows the auto-enrollment summary step: the enrollment and tuition amounts, the installment plan
 * chosen for each, and a confirmation before moving on. onCreateView reads an AutoEnrollmentVO
 * from the arguments, filters its payment options by concept and fills the views through
 * setSaveDataInstallments. The installment dialogs write the chosen PaymentDataVO into static
 * fields, which outlive this fragment instance. The calculation link merges those choices into a
 * per-installment FeeVO schedule for the summary fragment. The payment mode in
 * AutoEnrollmentActivity.fragment_4 ("1" or "2") decides whether enrollment is shown as a single
 * Webpay payment or as installments.
 */
package com.melralor.mooestroaiep.autoenrollment;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.Constants;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.app.MelralorApp;
import com.melralor.mooestroaiep.autoenrollment.model.AutoEnrollmentVO;
import com.melralor.mooestroaiep.autoenrollment.model.FeeVO;
import com.melralor.mooestroaiep.autoenrollment.model.PaymentDataVO;
import com.melralor.mooestroaiep.notification.model.NotificationVO;
import com.melralor.mooestroaiep.utils.GaEvent;
import com.melralor.mooestroaiep.utils.MelralorWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AutoEnrollment45Fragment extends FragmentMelralor {

    private HashMap<String, Object> content;
    private AutoEnrollmentVO mAutoEnrollmentVO;
    /**
     * The current enrollment and tuition choices are static, so a selection made earlier survives
     * a new instance of this fragment and is kept as the default. The dialogs overwrite them, and
     * the schedule builder reads them.
     */
    public static PaymentDataVO enrollmentPaymentDataVO;
    public static PaymentDataVO tuitionPaymentDataVO;
    private TextView mTotalPayment;
    /**
     * Filtered from getPaymentDataVOList by concept ("0" for enrollment, "1" for tuition). A
     * dialog's chosen index is used directly as a position in these lists.
     */
    private List<PaymentDataVO> enrollmentFeeList;
    private List<PaymentDataVO> tuitionFeeList;
    /**
     * A new adapter is built every time a dialog opens, so options are never added twice.
     */
    ArrayAdapter<String> arrayAdapterEnrollment;
    ArrayAdapter<String> arrayAdapterTuition;

    //Enrollment Fee
    public TextView enrollmentFeePayTitle;
    public TextView totalEnrollmentFee;
    public TextView enrollmentFeeTypePayment;
    public TextView enrollmentFeeNumberPayment;
    public TextView enrollmentValueFeePayment;
    public TextView enrollmentFeeLastPayment;
    public ImageView enrollmentFeeSelectCuotes;
    public LinearLayout enrollmentFeeLinearLayout;
    public LinearLayout paymentCalculationfee;
    public LinearLayout layoutFeeEnrollment;

    //Tuition Fee
    public TextView tuitionFeePayTitle;
    public TextView tuitionAdministrativeExpensesTypePayment;
    public TextView totalTuitionFee;
    public TextView tuitionAdministrativeExpenses;
    public TextView tuitionFeeTypePayment;
    public TextView tuitionFeeNumberPayment;
    public TextView tuitionValueFeePayment;
    public TextView tuitionLastFeePayment;
    public ImageView tuitionFeeSelectCuotes;

    private static final String SCREEN_NAME = "AUTOENROL RESUME";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.autoenrollment_page45_view_style_1, container, false);
        rootView.setBackgroundColor(getResources().getColor(R.color.white));
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.autoenrollment_title);
        Bundle bundle = getArguments();

        if (bundle != null) {
            // The arguments must carry an AutoEnrollmentVO under "autoenrollment", because the
            // lines below use mAutoEnrollmentVO without a null check.
            content = (HashMap<String, Object>) bundle.get("com.melralor.mooestroaiep.content");
            mAutoEnrollmentVO = (AutoEnrollmentVO) content.get("autoenrollment");
        }

        final TextView title = (TextView) rootView.findViewById(R.id.subheader_titleTV);
        final TextView subtitle = (TextView) rootView.findViewById(R.id.subheader_subtitleTV);
        title.setText(R.string.autoenrollment_subheader_title);
        // The subtitle comes from static text held by AutoEnrollmentTask rather than from this
        // fragment's arguments.
        subtitle.setText(AutoEnrollmentTask.enrollmentMessage);

        //Enrollment Fee
        enrollmentFeePayTitle = (TextView) rootView.findViewById(R.id.enrollment_fee_pay_title);
        totalEnrollmentFee = (TextView) rootView.findViewById(R.id.total_enrollment_fee);
        enrollmentFeeTypePayment = (TextView) rootView.findViewById(R.id.enrollment_fee_type_payment);
        enrollmentFeeNumberPayment= (TextView) rootView.findViewById(R.id.enrollment_fee_number_payment);
        enrollmentFeeSelectCuotes = (ImageView) rootView.findViewById(R.id.enrollment_fee_select_cuotes);
        enrollmentValueFeePayment= (TextView) rootView.findViewById(R.id.enrollment_value_fee_payment);
        enrollmentFeeLastPayment= (TextView) rootView.findViewById(R.id.enrollment_fee_last_payment);

        //Tuition Fee
        tuitionFeePayTitle = (TextView) rootView.findViewById(R.id.tuition_fee_pay_title);
        totalTuitionFee = (TextView) rootView.findViewById(R.id.total_tuition_fee);
        tuitionAdministrativeExpenses = (TextView) rootView.findViewById(R.id.tuition_administrative_expenses);
        tuitionFeeTypePayment = (TextView) rootView.findViewById(R.id.tuition_fee_type_payment);
        tuitionAdministrativeExpensesTypePayment = (TextView) rootView.findViewById(R.id.tuition_administrative_expenses_type_payment);
        tuitionFeeNumberPayment= (TextView) rootView.findViewById(R.id.tuition_fee_number_payment);
        tuitionValueFeePayment= (TextView) rootView.findViewById(R.id.tuition_value_fee_payment);
        tuitionLastFeePayment= (TextView) rootView.findViewById(R.id.tuition_last_fee_payment);
        tuitionFeeSelectCuotes = (ImageView) rootView.findViewById(R.id.tuition_fee_select_cuotes);
        enrollmentFeeLinearLayout= (LinearLayout) rootView.findViewById(R.id.enrollment_fee_linear_layout);
        paymentCalculationfee= (LinearLayout) rootView.findViewById(R.id.payment_calculation_in_fee);
        layoutFeeEnrollment= (LinearLayout) rootView.findViewById(R.id.layout_fee_enrollment);

        mTotalPayment = (TextView) rootView.findViewById(R.id.autoenrollment_total_payment);

        tuitionFeeSelectCuotes.setOnClickListener(onClickTuitionSelectInstallments);
        // When the enrollment amount is "0", the enrollment selector gets no click listener, so no
        // installment dialog can open for it.
        if(!mAutoEnrollmentVO.getEnrollmentAmmountPaymentNoFormat().equals("0"))enrollmentFeeSelectCuotes.setOnClickListener(onClickEnrollmentSelectInstallments);
        paymentCalculationfee.setOnClickListener(loadPaymentCalculationFee);


        // Needs to run after every view above has been looked up, because it writes into the
        // installment text views and mTotalPayment.
        setSaveDataInstallments();

        totalEnrollmentFee.setText(mAutoEnrollmentVO.getEnrollmentAmmountPayment());
        totalTuitionFee.setText(mAutoEnrollmentVO.getTuitionAmmountPayment());
        tuitionFeeTypePayment.setText(R.string.cuotas);

        tuitionFeeTypePayment.setBackgroundColor(getResources().getColor(R.color.action_advance_course));
        tuitionAdministrativeExpenses.setText(mAutoEnrollmentVO.getAdministrationAmmount());
        tuitionAdministrativeExpensesTypePayment.setText(R.string.cuotas);
        tuitionAdministrativeExpensesTypePayment.setBackgroundColor(getResources().getColor(R.color.action_advance_course));

        // Mode "1" means enrollment is paid by Webpay, so its installment detail layout is hidden.
        // Mode "2" shows it. Any other value leaves the layout's default title, label and
        // visibility.
        if(AutoEnrollmentActivity.fragment_4.selectedPamentMode.equals("1")){
            enrollmentFeePayTitle.setText(R.string.autoenrollment_sumary_pay_enrollment_title);
            enrollmentFeeTypePayment.setText(R.string.webpay);
            enrollmentFeeTypePayment.setBackgroundColor(getResources().getColor(R.color.ae_blue));
            enrollmentFeeLinearLayout.setVisibility(View.GONE);
        }
        if(AutoEnrollmentActivity.fragment_4.selectedPamentMode.equals("2")){
            enrollmentFeePayTitle.setText(R.string.autoenrollment_pay_enrollment_title);
            enrollmentFeeTypePayment.setText(R.string.cuotas);
            enrollmentFeeTypePayment.setBackgroundColor(getResources().getColor(R.color.action_advance_course));
            enrollmentFeeLinearLayout.setVisibility(View.VISIBLE);
        }


        final ImageView btnBack = (ImageView) rootView.findViewById(R.id.autoenrollment_back);
        final Button btnNext = (Button) rootView.findViewById(R.id.autoenrollment_next);

        btnBack.setOnClickListener(goBack);
        btnNext.setOnClickListener(goNextPage);

        // View.setAlpha, which the touch listener uses, exists only from API level 11, and this
        // guard matches that.
        if(Constants.API>Build.VERSION_CODES.GINGERBREAD_MR1){
            btnBack.setOnTouchListener(onTouch);
            btnNext.setOnTouchListener(onTouch);
        }

        setHasOptionsMenu(true);
        return rootView;
    }


    private View.OnClickListener loadPaymentCalculationFee = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reuses the activity's shared FragmentManager and passes this fragment's own argument
            // bundle on to the summary fragment.
            FragmentTransaction FMT = AutoEnrollmentActivity.fm.beginTransaction();
            Bundle bundle = getArguments();

            //SE ACTAULIZA EL ID FRAGMENT DEL DETALLE DE LA COLEGIATURA
            if(AutoEnrollmentActivity.fragment_4.selectedPamentMode.equals("1")) AutoEnrolmentSumaryCalculationFeeFragment.mItems = setListFee(tuitionPaymentDataVO);
            else if (AutoEnrollmentActivity.fragment_4.selectedPamentMode.equals("2")) AutoEnrolmentSumaryCalculationFeeFragment.mItems = setListFee(tuitionPaymentDataVO,enrollmentPaymentDataVO);

            AutoEnrollmentActivity.fragment_sumary.setArguments(bundle);

            FMT.replace(R.id.main_container, AutoEnrollmentActivity.fragment_sumary);
            // Added to the back stack, so Back returns to this summary step.
            FMT.addToBackStack(null);
            FMT.commit();
        }
    };

    private View.OnClickListener goBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Pops the transaction that showed this step, going back to the previous step.
            getFragmentManager().popBackStack();
        }
    };

    private View.OnClickListener goNextPage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The message reads installment counts from the text views, so it reports exactly what
            // is on screen. In mode "2" with a zero enrollment, the enrollment count shows "-" and
            // is left out of the message.
            if(AutoEnrollmentActivity.fragment_4.selectedPamentMode.equals("2")){ // Enrollment Fee = Installments  => 	Si la matrícula es 0 debo validar de manera diferente.
                if(mAutoEnrollmentVO.getEnrollmentAmmountPaymentNoFormat().equals("0")){ //No tiene matricula que pagar
                    alertToConfirm("Has seleccionado "+tuitionFeeNumberPayment.getText().toString().trim()+" cuotas de colegiatura.¿Desea continuar?");
                }
                else{
                    alertToConfirm("Has seleccionado "+enrollmentFeeNumberPayment.getText().toString().trim()+" cuotas de matricula y "+tuitionFeeNumberPayment.getText().toString().trim()+" cuotas de colegiatura.¿Desea continuar?");
                }
            }

            else{ // Enrollment Fee = Webpay
                // Any mode other than "2", including "1", is treated as Webpay for enrollment.
                alertToConfirm("Has seleccionado pagar matricula via WEBPAY y "+tuitionFeeNumberPayment.getText().toString().trim()+" cuotas de colegiatura.¿Desea continuar?");
            }

        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Este metodo se utiliza para proyectar la cantidad de ítems que sera la cantidad de cuotas junto a sus valores
     * y el ultimoa valor de estas mismas segun corresponda.
     */

    private List<FeeVO>	setListFee(PaymentDataVO pay){
        // For a plan with installments "3", the list holds a header, rows 1 and 2 with getAmmount,
        // and row 3 with getAmmountLastInstallment. Installments "0" gives an empty list with no
        // header.
        List<FeeVO> list = new ArrayList<FeeVO>();

        // The installment count is a numeric string. Integer.parseInt throws NumberFormatException
        // if it is not one.
        int installments = Integer.parseInt(pay.getInstallments());

        if(installments > 0) list.add(getHeaderFee());

        for (int i = 1; i <= installments; i++) {
            FeeVO fee = new FeeVO();
            fee.setFee(Integer.toString(i));
            fee.setTypeItem("item");

            if(i == installments) fee.setFinalFee(pay.getAmmountLastInstallment());
            else fee.setFinalFee(pay.getAmmount());

            list.add(fee);
        }

        return list;
    }

    /**
     * Returns the highest parsed installment count, or 0 for a null or empty list.
     */
    public int getMax(ArrayList<PaymentDataVO> pay){
        int max = 0;
        if(pay != null && pay.size() > 0){
            max = Integer.parseInt(pay.get(0).getInstallments());
            for (int i = 0; i < pay.size(); i++) {
                if(max < Integer.parseInt(pay.get(i).getInstallments())) max = Integer.parseInt(pay.get(i).getInstallments());
            }
        }
        return max;
    }

    /**
     * Returns the lowest parsed installment count, or 0 for a null or empty list. Index 0 is
     * compared against itself first, which leaves the result unchanged.
     */
    public Integer getMin(ArrayList<PaymentDataVO> pay){
        int min = 0;
        if(pay != null && pay.size() > 0){
            min = Integer.parseInt(pay.get(0).getInstallments());
            for (int i = 0; i < pay.size(); i++) {
                if(min > Integer.parseInt(pay.get(i).getInstallments())) min = Integer.parseInt(pay.get(i).getInstallments());
            }
        }
        return min;
    }

    private ArrayList<PaymentDataVO> getPaymentList(PaymentDataVO tuition, PaymentDataVO enrollment){
        // The order is tuition first, then enrollment. getMax and getMin ignore the order.
        ArrayList<PaymentDataVO> mList = new ArrayList<PaymentDataVO>();
        mList.add(tuition);
        mList.add(enrollment);
        return mList;
    }

    /**
     * Returns 1 when the enrollment argument has fewer installments than the tuition argument, and
     * 0 otherwise, ties included. For example, enrollment "5" and tuition "3" give 0. setListFee
     * treats 0 as "enrollment runs longer" and 1 as "tuition runs longer".
     */
    private int getMaxType(PaymentDataVO tuition, PaymentDataVO enrollment){
        int maxType;
        int installmentsEnrollment	= Integer.parseInt(enrollment.getInstallments());
        int installmentsTuition		= Integer.parseInt(tuition.getInstallments());
        if(installmentsEnrollment < installmentsTuition) maxType = 1; else maxType = 0;
        return maxType;
    }

    /**
     * Each row up to the shorter plan's length adds both plans' amounts. After that, only the
     * longer plan's amounts appear. Example: tuition 3 installments of 100 with a last one of 120,
     * and enrollment 5 installments of 50 with a last one of 70. That gives max 5, min 3 and
     * maxType 0. Rows 1 and 2 are 150, row 3 is 120+50=170, row 4 is enrollment's formatted 50,
     * and row 5 is enrollment's last installment.
     */
    private List<FeeVO> setListFee(PaymentDataVO tuition, PaymentDataVO enrollment){
        List<FeeVO> list = new ArrayList<FeeVO>();

        int value = 0;

        ArrayList<PaymentDataVO> mList = getPaymentList(tuition, enrollment);
        int max = getMax(mList);
        int min = getMin(mList);
        int maxType = getMaxType(tuition, enrollment);

        if(max > 0) list.add(getHeaderFee());

        for (int i = 1; i <= max; i++) {
            FeeVO feeVO = new FeeVO();
            feeVO.setFee(Integer.toString(i));
            feeVO.setTypeItem("item");

            // Summed rows are built from the unformatted amount strings and then formatted here.
            // Rows past min reuse the already-formatted strings from the longer plan.
            if(i <= min){
                if(i == min){
                    if(maxType == 0){ //la matricula tiene mas cuotas, se suma la ultima cuota de la cuotas con la cuota i de matricula
                        value = Integer.parseInt(tuition.getAmmountLastInstallmentNotFormat()) + Integer.parseInt(enrollment.getAmmountNotFormat());
                    }
                    else{ //la colegiatura tiene mas cuotas, se suma la ultima cuota de la cuotas con la cuota i de colegiatura
                        value = Integer.parseInt(tuition.getAmmountNotFormat()) + Integer.parseInt(enrollment.getAmmountLastInstallmentNotFormat());
                    }
                    // When both plans have the same count, the final row is the sum of the two
                    // last installments. This overrides whichever value maxType chose just above.
                    if(min == max) {
                        value = Integer.parseInt(tuition.getAmmountLastInstallmentNotFormat()) + Integer.parseInt(enrollment.getAmmountLastInstallmentNotFormat());
                    }


                }
                else{
                    value = Integer.parseInt(tuition.getAmmountNotFormat()) + Integer.parseInt(enrollment.getAmmountNotFormat());
                }
                // Sums are plain ints, so each unformatted amount must parse as an integer.
                feeVO.setFinalFee("$ " + getFormatDecimal(Integer.toString(value)));
            }
            else{
                if(maxType == 0){ //la matricula tiene mas cuotas que la colegiatura
                    if(i == max) feeVO.setFinalFee(enrollment.getAmmountLastInstallment());
                    else feeVO.setFinalFee(enrollment.getAmmount());
                }
                else{ //la colegiatura tiene mas cuotas que la matricula
                    // maxType is only ever 0 or 1, so this branch always runs when the outer else
                    // is taken.
                    if(maxType == 1){
                        if(i == max) feeVO.setFinalFee(tuition.getAmmountLastInstallment());
                        else feeVO.setFinalFee(tuition.getAmmount());
                    }
                }
            }

            list.add(feeVO);
        }

        return list;
    }

    private String getFormatDecimal(String value){
        // Puts a dot before every group of three digits counted from the right, so "1234567"
        // becomes "1.234.567" and "999" stays unchanged.
        return value.replaceAll("\\B(?=(\\d{3})+(?!\\d))", ".");

    }

    /**
     * The first row of a schedule uses localized column titles instead of a number and amount. It
     * is marked "header" so the summary list can render it differently from "item" rows.
     */
    private FeeVO getHeaderFee(){
        FeeVO feeVO = new FeeVO();
        feeVO.setFee(getResources().getString(R.string.autoenrollment_sumary_number_fee_title));
        feeVO.setFinalFee(getResources().getString(R.string.autoenrollment_sumary_total_fee_title));
        feeVO.setTypeItem("header");
        return feeVO;
    }

    private void setSaveDataInstallments() {
        if(mAutoEnrollmentVO != null) {
            mTotalPayment.setText(mAutoEnrollmentVO.getTotalAmmount());
            // Concept "1" selects the tuition options. The first match becomes the default only
            // when no earlier choice is held in the static field.
            tuitionFeeList = setTuitionFeeList(mAutoEnrollmentVO.getPaymentDataVOList(), "1");

            if(tuitionPaymentDataVO == null) tuitionPaymentDataVO = tuitionFeeList.get(0);
            tuitionFeeNumberPayment.setText(tuitionPaymentDataVO.getInstallments());
            tuitionValueFeePayment.setText(tuitionPaymentDataVO.getAmmount());
            tuitionLastFeePayment.setText(tuitionPaymentDataVO.getAmmountLastInstallment());

            if(AutoEnrollmentActivity.fragment_4.selectedPamentMode.equals("2")){
                mTotalPayment.setText(mAutoEnrollmentVO.getTotalAmmount());
                // Enrollment options use concept "0" and are loaded only in installment mode "2".
                // In mode "1", enrollmentFeeList stays null, so the enrollment dialog does
                // nothing.
                enrollmentFeeList = setTuitionFeeList(mAutoEnrollmentVO.getPaymentDataVOList(), "0");

                if(enrollmentPaymentDataVO == null) enrollmentPaymentDataVO = enrollmentFeeList.get(0);
                enrollmentFeeNumberPayment.setText(enrollmentPaymentDataVO.getInstallments());

                // A zero enrollment amount shows "-" as its installment count, but the value and
                // last-installment fields still come from the selected option.
                if(mAutoEnrollmentVO.getEnrollmentAmmountPaymentNoFormat().equals("0")){
                    enrollmentFeeNumberPayment.setText("-");
                }
                enrollmentValueFeePayment.setText(enrollmentPaymentDataVO.getAmmount());
                enrollmentFeeLastPayment.setText(enrollmentPaymentDataVO.getAmmountLastInstallment());
            }
        }
    }



    /**
     * Este metodo se utiliza para saber el numero de cuotas de la lista segun el la colegiatura
     */
    public static List<PaymentDataVO>	setTuitionFeeList(List<PaymentDataVO> list, String type){
        // Keeps the original order of the matching entries, which the dialogs depend on to map a
        // chosen index back to a PaymentDataVO. A null or empty input returns an empty list.
        List<PaymentDataVO> l = new ArrayList<PaymentDataVO>();
        if(list != null && list.size() > 0){
            for (int i = 0; i < list.size(); i++) {
                if(list.get(i).getConcept().equals(type)){
                    l.add(list.get(i));
                }
            }
        }
        return l;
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
                // Exit closes the whole enrollment activity, not just this step.
                getActivity().finish();
                break;
            case R.id.menuitem_help:
                FragmentTransaction fmt = AutoEnrollmentActivity.fm.beginTransaction();

                // The help URL is the entry at index 3 of getHelpPages, so that list must have at
                // least four entries. It opens in MelralorWebView with the FAQ title and the blue
                // header color.
                String url 		= mAutoEnrollmentVO.getHelpPages().get(3);
                String title 	= getString(R.string.autoenrollment_title_faq);

                Intent loadWebPage = new Intent(getActivity(),MelralorWebView.class);
                loadWebPage.putExtra("melralor.KEY_URL", url);
                loadWebPage.putExtra("melralor.KEY_TITLE", title);
                loadWebPage.putExtra("melralor.KEY_HEADER_IMG", R.color.ae_blue);
                startActivity(loadWebPage);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    ///////////////////////// INI OPTIONS /////////////////////////

    /**
     * Control for select installments in movil and tablet devices
     */
    private View.OnClickListener onClickEnrollmentSelectInstallments = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A null or empty list, as in Webpay mode, means the tap does nothing.
            if(enrollmentFeeList != null && enrollmentFeeList.size()>0)
            {
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // Not cancelable, so the dialog closes only through the cancel button or by
                // choosing an option.
                builder.setCancelable(false);
                builder.setTitle(R.string.autoenrollment_select_installments);

                arrayAdapterEnrollment = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_singlechoice);

                arrayAdapterEnrollment = setArrayAdapterTuition(arrayAdapterEnrollment, enrollmentFeeList);
                builder.setNegativeButton(R.string.cancel,  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.setAdapter(arrayAdapterEnrollment, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Stores the choice in the static field that the calculation schedule
                        // reads, then refreshes the three enrollment installment views. The total
                        // text is left unchanged.
                        enrollmentPaymentDataVO = enrollmentFeeList.get(which);

                        enrollmentFeeNumberPayment.setText(enrollmentPaymentDataVO.getInstallments());
                        enrollmentValueFeePayment.setText(enrollmentPaymentDataVO.getAmmount());
                        enrollmentFeeLastPayment.setText(enrollmentPaymentDataVO.getAmmountLastInstallment());
                    }
                });
                builder.show();
            }
        }
    };

    /**
     * Control for select installments in movil and tablet devices
     */
    private View.OnClickListener onClickTuitionSelectInstallments = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tuition dialog works like the enrollment one, but it always has data once
            // setSaveDataInstallments has run with a valid AutoEnrollmentVO.
            if(tuitionFeeList != null && tuitionFeeList.size()>0)
            {
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setCancelable(false);
                builder.setTitle(R.string.autoenrollment_select_installments);

                arrayAdapterTuition = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_singlechoice);

                arrayAdapterTuition = setArrayAdapterTuition(arrayAdapterTuition, tuitionFeeList);
                builder.setNegativeButton(R.string.cancel,  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.setAdapter(arrayAdapterTuition, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The adapter rows were added in tuitionFeeList order, so which indexes
                        // straight into that list.
                        tuitionPaymentDataVO = tuitionFeeList.get(which);

                        tuitionFeeNumberPayment.setText(tuitionPaymentDataVO.getInstallments());
                        tuitionValueFeePayment.setText(tuitionPaymentDataVO.getAmmount());
                        tuitionLastFeePayment.setText(tuitionPaymentDataVO.getAmmountLastInstallment());
                    }
                });
                builder.show();
            }
        }
    };

    /**
     * Used for both enrollment and tuition. Each row shows only the installment count of one
     * option, added in list order, and a null or empty list leaves the adapter unchanged.
     */
    public ArrayAdapter setArrayAdapterTuition(ArrayAdapter arrayAdapter, List<PaymentDataVO> payList){
        if(payList != null && payList.size() > 0){
            for (int i=0;i<payList.size();i++)
            {
                arrayAdapter.add(payList.get(i).getInstallments());
            }
        }
        return arrayAdapter;
    }

    ///////////////////////// END OPTIONS /////////////////////////

    /**
     * animation in button press
     */
    private View.OnTouchListener onTouch =  new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction()==MotionEvent.ACTION_DOWN){
                // Dims the button to half opacity while it is pressed and restores it when the
                // finger lifts.
                v.setAlpha((float) 0.5);
            }
            else if (event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL){
                v.setAlpha((float) 1);
            }
            // Returning false lets the event continue, so the button's click listener still fires.
            return false;
        }
    };

    /**
     * Check if the data is valid
     */

    private boolean isValidData(){

        //objeto para ocultar teclado
        ((AutoEnrollmentActivity)getActivity()).hideKeyboard();


        return true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set screen name.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
        AutoEnrollmentActivity activity = (AutoEnrollmentActivity) getActivity();

        NotificationVO nudge = AutoEnrollmentActivity.nudge;

        // When a nudge notification is present, its gTag and "||" are put in front of the event
        // label. Otherwise the label is just "Enrollment Step 5".
        GaEvent event = new GaEvent("Enrollment Interaction", "Enrollment Step 5", (nudge != null ? nudge.getgTag() + "||" : "") + "Enrollment Step 5", null, "Application");
        MelralorApp.sendEvent(event);
    }

    public void alertToConfirm(String message){
        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        builder.setTitle("");
        builder.setMessage(message);
        builder.setPositiveButton(R.string._continue,new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //CONFIRM
                if(isValidData()){
                    FragmentTransaction fmt = AutoEnrollmentActivity.fm.beginTransaction();
                    Bundle bundle = getArguments();

                    AutoEnrollmentActivity.fragment_5.setArguments(bundle);

                    fmt.replace(R.id.main_container, AutoEnrollmentActivity.fragment_5);
                    fmt.addToBackStack(null);
                    fmt.commit();
                }
            }
        });
        builder.setNegativeButton(R.string._cancel,new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog,int which){
                dialog.cancel();
            }
        });
        builder.show();
    }
}

/*
 * Shows one payment voucher at a time from the list that FinanceVoucherModel holds under the KEY
 * argument, with next and previous buttons and a page counter. onCreateView reads the arguments,
 * binds the views, takes its start index from the static positionQr and fills the screen through
 * SetData. The next and previous listeners move position and call SetData again. Tapping the bar
 * code or QR image opens FinanceDetailQrCodeFragment for the current voucher, and the send menu
 * item opens FinanceSendEmailFragment with the fees JSON. A progress dialog shown on each step is
 * closed by a handler message that SetData posts 500 ms later.
 */
package com.melralor.mooestroaiep.finance;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.app.MelralorApp;
import com.melralor.mooestroaiep.finance.model.FinanceVoucherModel;
import com.melralor.mooestroaiep.finance.model.FinanceVoucherVO;
import com.melralor.mooestroaiep.notification.model.NotificationVO;
import com.melralor.mooestroaiep.utils.GaEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class FinanceDetailFragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "PAYMENTS VOUCHER";
    private static int direction = 1;
    /**
     * Shared with FinanceDetailQrCodeFragment, which stores here the index it last showed;
     * onCreateView starts from it and onDetach resets it to 0.
     */
    public static int positionQr;
    /**
     * Zero-based index into the voucher list; the page counter shows it plus one, so index 0 is
     * displayed as page 1.
     */
    public int position = 0;
    ImageView qrCodeUrl, barCodeUrl;
    FinanceVoucherVO financeVoucherVO;
    TextView currency, feeId, dueDate, enrollment, tariff, valorCuota, interest, fines, aceptatorId, aceptatorName, agreementIdText1,
            agreementIdDesc1, agreementId2, convenioDesc2, studentName, studentId, programCampus, payFee, fee, administrationExpenses,
            mTotal, mCurrentPage, mTotalPage;
    LinearLayout linearLayout;
    View seperatorView;
    int toatalVoucher;
    /**
     * Static, so every instance shares it; it is set from the list size in onCreateView and both
     * step listeners use it as the upper bound.
     */
    public static int sizeList;
    /**
     * Key for every finance voucher
     */
    String key, placeID;
    /**
     * Parsed from the feesArray argument and handed on as a string by sendMail.
     */
    JSONObject feesJSONObject;
    private ProgressDialog mProgressDialog;
    private ActionBar mActionBar;
    TextView mNextBtn;
    private Button mPreviousBtn;
    /**
     * Steps forward only while a later voucher exists. With sizeList 3 and position 1, position
     * becomes 2, next is hidden because 2 >= 2, and previous is shown. The dialog is shown before
     * SetData so that the message SetData posts can close it.
     */
    private View.OnClickListener loadNextFinance = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (position < sizeList - 1) {
                position++;
                if (position >= sizeList - 1) {
                    mNextBtn.setVisibility(View.INVISIBLE);
                }
                if (position <= sizeList - 1) {
                    mPreviousBtn.setVisibility(View.VISIBLE);
                }

                financeVoucherVO = FinanceVoucherModel.getInstance().getFinanceVoucherList(key).get(position);
                mProgressDialog.show();
                SetData(financeVoucherVO);
            }

        }
    };
    /**
     * Mirrors the next listener: with position 1, position becomes 0, previous is hidden and next
     * is shown again.
     */
    private View.OnClickListener loadPreviousFinance = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (position > 0) {
                position--;
                if (position == 0)
                    mPreviousBtn.setVisibility(View.INVISIBLE);
                if (position <= sizeList - 1) {
                    mNextBtn.setVisibility(View.VISIBLE);
                }
                financeVoucherVO = FinanceVoucherModel.getInstance().getFinanceVoucherList(key).get(position);
                mProgressDialog.show();
                SetData(financeVoucherVO);
            }

        }
    };
    /**
     * Receives the delayed message from SetData and closes the progress dialog if it is still
     * open; the message content is ignored.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.finance_detail_view_normal_p_style3, container, false);

        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_finance));
        mActionBar.setTitle(R.string.finance_detail_payment);
        mActionBar.setSubtitle(null);
        mActionBar.show();

        // KEY selects which voucher list is read from FinanceVoucherModel; placeID and feesArray
        // are only passed on by sendMail.
        key = (String) getArguments().get("KEY");
        placeID = (String) getArguments().get("placeID");
        try {
            feesJSONObject = new JSONObject(getArguments().getString("feesArray"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Resumes at the index last shown by FinanceDetailQrCodeFragment, or at 0 after onDetach
        // has reset it.
        position = positionQr;
        mPreviousBtn = (Button) view.findViewById(R.id.finance_question_previous);
        mNextBtn = (Button) view.findViewById(R.id.finance_question_next);
        mNextBtn.setSelected(true);
        agreementIdText1 = (TextView) view.findViewById(R.id.agreementIdText1);
        agreementIdDesc1 = (TextView) view.findViewById(R.id.agreementIdDesc1);
        agreementId2 = (TextView) view.findViewById(R.id.agreementId2);
        convenioDesc2 = (TextView) view.findViewById(R.id.convenioDesc2);
        aceptatorName = (TextView) view.findViewById(R.id.aceptatorName);
        aceptatorId = (TextView) view.findViewById(R.id.aceptatorId);
        studentName = (TextView) view.findViewById(R.id.studentName);
        studentId = (TextView) view.findViewById(R.id.studentId);
        programCampus = (TextView) view.findViewById(R.id.programCampus);
        payFee = (TextView) view.findViewById(R.id.payFee);
        fee = (TextView) view.findViewById(R.id.fee);
        currency = (TextView) view.findViewById(R.id.currency);
        feeId = (TextView) view.findViewById(R.id.feeId);
        dueDate = (TextView) view.findViewById(R.id.dueDate);
        enrollment = (TextView) view.findViewById(R.id.enrollment);
        tariff = (TextView) view.findViewById(R.id.tariff);
        administrationExpenses = (TextView) view.findViewById(R.id.administrationExpenses);
        valorCuota = (TextView) view.findViewById(R.id.valorCuota);
        interest = (TextView) view.findViewById(R.id.interest);
        fines = (TextView) view.findViewById(R.id.fines);
        mTotal = (TextView) view.findViewById(R.id.total);
        mCurrentPage = (TextView) view.findViewById(R.id.currentPage);
        mTotalPage = (TextView) view.findViewById(R.id.totalPage);
        barCodeUrl = (ImageView) view.findViewById(R.id.barcode);
        qrCodeUrl = (ImageView) view.findViewById(R.id.qrCodeUrl);
        linearLayout = (LinearLayout) view.findViewById(R.id.agreementIdLAyout);
        seperatorView = view.findViewById(R.id.view);

        // toatalVoucher and sizeList both hold the list size; toatalVoucher only feeds the total
        // page label.
        toatalVoucher = FinanceVoucherModel.getInstance().getFinanceVoucherList(key).size();

        sizeList = FinanceVoucherModel.getInstance().getFinanceVoucherList(key).size();
        mPreviousBtn.setVisibility(View.INVISIBLE);
        if (position == 0)
            mPreviousBtn.setVisibility(View.INVISIBLE);
        else
            mPreviousBtn.setVisibility(View.VISIBLE);

        // Next is hidden on the last voucher. With a single voucher, position 0 already equals
        // sizeList - 1, so the check below gives the same result.
        if (position >= sizeList - 1) {
            mNextBtn.setVisibility(View.INVISIBLE);
        }
        if (sizeList == 1) {
            mNextBtn.setVisibility(View.INVISIBLE);
        }
        // With an empty list nothing is bound and the total page label keeps its inflated text.
        // The list is indexed with position, so position must be below its size.
        if (FinanceVoucherModel.getInstance().getFinanceVoucherList(key).size() > 0) {
            financeVoucherVO = FinanceVoucherModel.getInstance().getFinanceVoucherList(key).get(position);
            mTotalPage.setText(String.valueOf(toatalVoucher));
            SetData(financeVoucherVO);

        }

        mNextBtn.setOnClickListener(loadNextFinance);
        mPreviousBtn.setOnClickListener(loadPreviousFinance);
        String loadingMessage = getString(R.string.loading);
        // The dialog is built after the first SetData call, so that call finds it null and posts
        // no dismiss message.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(loadingMessage);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Sets the screen name before the base onCreate runs and logs a Payment Interaction event.
     * When the activity holds a nudge, its tag is put in front, so a tag T gives the label
     * T||Document generated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        FinanceActivity financeActivity = (FinanceActivity) getActivity();
        NotificationVO notificat = financeActivity.nudge;
        GaEvent interactionEvent = new GaEvent("Payment Interaction",
                "Generate the document",
                (notificat != null ? notificat.getgTag() + "||" : "") + "Document generated",
                null, "Application");
        MelralorApp.sendEvent(interactionEvent);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_finance, menu);
        // Inflates the finance menu but drops its next item, so only the send action handled below
        // is left.
        menu.removeItem(R.id.menu_finance_next);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            case R.id.menu_finance_send:
                sendMail();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }

    }

    /**
     * Logs the sender event, then swaps FinanceSendEmailFragment into main_container with the fees
     * JSON as a string and the placeID. The transaction is added to the back stack under DETAIL,
     * so Back returns here.
     */
    private void sendMail() {
        FinanceActivity financeActivity = (FinanceActivity) getActivity();
        NotificationVO notificat = financeActivity.nudge;
        GaEvent interactionEvent = new GaEvent("Payment Interaction",
                "Open document sender option",
                (notificat != null ? notificat.getgTag() + "||" : "") + "Document sender viewed",
                null, "Application");
        MelralorApp.sendEvent(interactionEvent);

        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragTransaction = manager.beginTransaction();
        Bundle bundleData = new Bundle();
        bundleData.putString("feesArray", feesJSONObject.toString());
        bundleData.putSerializable("placeID", placeID);
        FinanceSendEmailFragment fragment = new FinanceSendEmailFragment();
        fragment.setArguments(bundleData);
        fragTransaction.replace(R.id.main_container, fragment);
        fragTransaction.addToBackStack("DETAIL");
        fragTransaction.commit();
        // Runs the committed transaction at once instead of waiting for a later pass of the main
        // loop.
        manager.executePendingTransactions();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Shows previous again when the screen resumes on any voucher after the first.
        if (position > 0) {
            mPreviousBtn.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public void onDestroyView() {
        // Drops any pending dismiss message and closes the dialog so that neither outlives this
        // view.
        mHandler.removeCallbacksAndMessages(null);
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroyView();
    }


    /**
     * Copies each field of the given voucher into its TextView and toggles the second agreement
     * row. It rebinds both code images to open the code screen for this voucher and updates the
     * page label.
     */
    public void SetData(final FinanceVoucherVO financeVoucherVO) {

        aceptatorName.setText(financeVoucherVO.getAcceptorName());
        agreementIdText1.setText(financeVoucherVO.getAgreementId1());
        agreementIdDesc1.setText(financeVoucherVO.getAgreementIdDesc1());
        agreementId2.setText(financeVoucherVO.getAgreementId2());
        // A second agreement id of "0" hides its row and separator, and any other value shows them
        // again. Both branches are needed because the same views are reused for every voucher.
        if (financeVoucherVO.getAgreementId2().toString().equals("0")) {
            linearLayout.setVisibility(View.GONE);
            seperatorView.setVisibility(View.GONE);
        } else {
            linearLayout.setVisibility(View.VISIBLE);
            seperatorView.setVisibility(View.VISIBLE);
        }
        convenioDesc2.setText(financeVoucherVO.getConvenioDesc2());
        aceptatorId.setText(financeVoucherVO.getAceptatorId());
        studentName.setText(financeVoucherVO.getStudentName());
        studentId.setText(financeVoucherVO.getStudentId());
        payFee.setText(financeVoucherVO.getPayFee());
        fee.setText(financeVoucherVO.getFee());
        feeId.setText(financeVoucherVO.getFeeId());
        dueDate.setText(financeVoucherVO.getDueDate());
        enrollment.setText(financeVoucherVO.getEnrollment());
        tariff.setText(financeVoucherVO.getTariff());
        valorCuota.setText(financeVoucherVO.getValorCuota());
        administrationExpenses.setText(financeVoucherVO.getAdministrationExpenses());
        interest.setText(financeVoucherVO.getInterest());
        fines.setText(financeVoucherVO.getFines());
        mTotal.setText(financeVoucherVO.getTotal());
        currency.setText(financeVoucherVO.getCurrency());
        programCampus.setText(financeVoucherVO.getProgramCampus());
        barCodeUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager manager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragTransaction = manager.beginTransaction();
                Bundle bundleData = new Bundle();
                // The bundle carries the voucher, the list key and the position so the code screen
                // can page through the same list; type codebar selects the bar code image there.
                bundleData.putSerializable("CODE", financeVoucherVO);
                bundleData.putSerializable("com.melralor.mooestroaiep.key", key);
                // position is read when the image is tapped, not when SetData ran.
                bundleData.putSerializable("position", position);
                bundleData.putString("type", "codebar");
                FinanceDetailQrCodeFragment fragment = new FinanceDetailQrCodeFragment();
                fragment.setArguments(bundleData);
                fragTransaction.replace(R.id.main_container, fragment);
                fragTransaction.addToBackStack("DETAIL");
                fragTransaction.commit();
                manager.executePendingTransactions();

            }
        });
        // Same as the bar code handler, except that type qr selects the QR image.
        qrCodeUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager manager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragTransaction = manager.beginTransaction();
                Bundle bundleData = new Bundle();
                bundleData.putSerializable("CODE", financeVoucherVO);
                bundleData.putSerializable("com.melralor.mooestroaiep.key", key);
                bundleData.putSerializable("position", position);
                bundleData.putString("type", "qr");
                FinanceDetailQrCodeFragment fragment = new FinanceDetailQrCodeFragment();
                fragment.setArguments(bundleData);
                fragTransaction.replace(R.id.main_container, fragment);
                fragTransaction.addToBackStack("DETAIL");
                fragTransaction.commit();
                manager.executePendingTransactions();

            }
        });
        mCurrentPage.setText(String.valueOf(position + 1));
        // Posts the dismiss message 500 ms later, but only once the dialog exists.
        if (mProgressDialog != null) {
            mHandler.sendMessageDelayed(new Message(), 500);
        }

    }

    /**
     * Resets the shared start index so that a newly created detail screen begins at the first
     * voucher.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        positionQr = 0;
    }


}

/*
 * Shows the QR or bar code image of one voucher, as chosen by the type argument, with its fee id,
 * due date and page counter, and pages through the same voucher list as FinanceDetailFragment.
 * onCreateView reads the voucher, position, list key and type from the arguments, sets the button
 * visibility and calls changeData. The next and previous listeners move position and call
 * changeData again. Each changeData loads the image with Picasso, posts a delayed message that
 * closes the progress dialog, and writes position into FinanceDetailFragment.positionQr so that
 * the detail screen resumes on the same voucher. The screen may rotate with the sensor while
 * resumed and is locked to portrait on pause.
 */
package com.melralor.mooestroaiep.finance;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.finance.model.FinanceVoucherModel;
import com.melralor.mooestroaiep.finance.model.FinanceVoucherVO;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FinanceDetailQrCodeFragment extends FragmentMelralor {
    private static final String SCREEN_NAME = "PAYMENTS CODE";
    /**
     * Displays the qr code or the bar code
     */
    private ImageView qrCodeURL;

    /**
     * Progress indicator
     */
    private ProgressDialog mProgressDialog;

    /**
     * Previous button
     */
    private Button mPreviousBtn;

    /**
     * Next button
     */
    private Button mNextBtn;

    /**
     * Current position pointed by qr
     */
    private int position = 0;

    /**
     * Finance voucher model reference
     */
    private FinanceVoucherVO financeVoucherVO;

    private TextView mSelectedFee, mSelectedDueDate, mCodeBarData;

    private TextView mCurrentPage;

    private TextView mTotalPage;

    /**
     * Static and public, so it is shared across instances; onDestroyView clears it.
     */
    public static ActionBar mActionBar;


    /**
     * Key of the voucher list
     */

    private String key;

    /**
     * The list fetched once in onCreateView; the previous listener reads its vouchers from it.
     */
    private List<FinanceVoucherVO> mItems;

    /**
     * A value of qr, in any letter case, selects the QR image; any other value selects the bar
     * code.
     */
    private String type;

    private int sizeList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.finance_barcode_detail_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));

        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.finance_detail_payment);
        mActionBar.setSubtitle(null);
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_finance));

        financeVoucherVO = (FinanceVoucherVO) getArguments().get("CODE");
        // Unboxes the Integer that FinanceDetailFragment put under position.
        position = (int) getArguments().get("position");
        key = (String) getArguments().get("com.melralor.mooestroaiep.key");
        type = (String) getArguments().get("type");

        mItems = FinanceVoucherModel.getInstance().getFinanceVoucherList(key);

        sizeList = FinanceVoucherModel.getInstance().getFinanceVoucherList(key).size();

        qrCodeURL = (ImageView) view.findViewById(R.id.QrCodeURL);
        mCurrentPage = (TextView) view.findViewById(R.id.currentPage);
        mTotalPage = (TextView) view.findViewById(R.id.totalPage);
        mPreviousBtn = (Button) view.findViewById(R.id.finance_question_previous);
        mNextBtn = (Button) view.findViewById(R.id.finance_question_next);
        mSelectedFee = (TextView) view.findViewById(R.id.selected_fee);
        mSelectedDueDate = (TextView) view.findViewById(R.id.selected_due_date);
        mCodeBarData = (TextView) view.findViewById(R.id.finance_text_codebar);
        mTotalPage.setText(String.valueOf(sizeList));

        if (position == 0)
            mPreviousBtn.setVisibility(View.INVISIBLE);
        else
            mPreviousBtn.setVisibility(View.VISIBLE);

        // Next is hidden when the screen starts on the last voucher; otherwise it keeps its
        // inflated visibility.
        if (position >= sizeList - 1)
            mNextBtn.setVisibility(View.INVISIBLE);

        // Runs before the dialog is created, so this first call posts no dismiss message.
        changeData(financeVoucherVO);

        mNextBtn.setOnClickListener(loadNextImage);
        mPreviousBtn.setOnClickListener(loadPreviousImage);

        String loadingMessage = getString(R.string.loading);
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(loadingMessage);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    /**
     * Listener to load next voucher image
     */
    private View.OnClickListener loadNextImage = new View.OnClickListener() {

        // With sizeList 4 and position 2, position becomes 3, next is hidden because 3 >= 3, and
        // previous is shown.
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
                changeData(financeVoucherVO);
            }
        }
    };



    /**
     * Listener to load previous voucher image
     */
    private View.OnClickListener loadPreviousImage = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Check to avoid the array exception
            if (position > 0) {
                // decrement the position
                position--;

                // Check if the position is first
                if (position == 0)
                    mPreviousBtn.setVisibility(View.INVISIBLE);

                // Any voucher before the last has a successor, so next is shown again.
                if (position <= sizeList - 1) {
                    mNextBtn.setVisibility(View.VISIBLE);
                }

                // get the previous voucher
                financeVoucherVO = mItems.get(position);
                mProgressDialog.show();
                changeData(financeVoucherVO);
            }
        }
    };

    /**
     * Shows the code image and details of the given voucher
     * @param financeVoucherVO
     */
    public void changeData(FinanceVoucherVO financeVoucherVO) {

        // The image view is shared by both modes; only the URL and the fade setting differ.
        if(this.type.equalsIgnoreCase("qr")){
            // An empty URL loads the placeholder drawable directly instead of requesting a URL.
            if(financeVoucherVO.getQrCodeURL().equals("")){
                Picasso.with(getActivity()).load(R.drawable.placeholder_qr).
                        error(R.drawable.placeholder_qr).
                            placeholder(R.drawable.placeholder_qr).
                                into(qrCodeURL);
            }else{
                Picasso.with(getActivity()).load(financeVoucherVO.getQrCodeURL())
                        .error(R.drawable.placeholder_qr)
                            .placeholder(R.drawable.placeholder_qr)
                                .into(qrCodeURL);
            }

        } else {
            if(financeVoucherVO.getBarCodeURL().equals("")){
                Picasso.with(getActivity())
                        .load(R.drawable.placeholder_qr)
                            .noFade()
                                .error(R.drawable.placeholder_qr)
                                    .placeholder(R.drawable.placeholder_qr)
                                        .into(qrCodeURL);
            }else {
                Picasso.with(getActivity())
                        .load(financeVoucherVO.getBarCodeURL())
                            .noFade()
                                .error(R.drawable.placeholder_qr)
                                    .placeholder(R.drawable.placeholder_qr)
                                        .into(qrCodeURL);
            }

            // Only the bar code branch shows the code as text under the image.
            mCodeBarData.setVisibility(View.VISIBLE);
            mCodeBarData.setText(financeVoucherVO.getBarCode());
        }

        mSelectedFee.setText(financeVoucherVO.getFeeId());
        mSelectedDueDate.setText(financeVoucherVO.getDueDate());
        // The page label is one-based, so position 0 shows as page 1.
        mCurrentPage.setText(String.valueOf(position + 1));

        if (mProgressDialog != null) {
            mHandler.sendMessageDelayed(new Message(), 500);
        }

        // When Back returns to the detail screen, its onCreateView starts from this index.
        FinanceDetailFragment.positionQr = position;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Locks the activity to portrait once this screen pauses.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets the activity follow the sensor, in any orientation, while this screen is in front.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }

    @Override
    public void onDestroyView() {
        mHandler.removeCallbacksAndMessages(null);
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Clears the shared static action bar reference together with the view.
        mActionBar = null;
        super.onDestroyView();
    }


    // Hide progress dialog
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    };



}

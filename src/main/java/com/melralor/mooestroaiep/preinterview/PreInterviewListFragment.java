/*
 * Shows the pre-interview entry screen with a start (or restart) button and a document button, and
 * turns taps on them into server requests. Each tap builds a PreInterviewTask with the shared
 * progress dialog, this fragment, an action, a task name and user parameters read from the app's
 * private preferences. loadQuestions and loadDocumentList take fetched lists and replace the main
 * container with the question or document screen, adding that screen to the back stack. The static
 * forceRefresh flag makes onResume send one silent status request and then clear itself.
 */
package com.melralor.mooestroaiep.preinterview;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.preinterview.model.DocumentVO;
import com.melralor.mooestroaiep.preinterview.model.PreInterviewQuestionVO;
import com.melralor.mooestroaiep.utils.Action;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class PreInterviewListFragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "PREINTERVIEW";
    /**
     * Static, so it outlives any single instance; onResume resets it to false before sending the
     * request, so each time it is set triggers at most one refresh.
     */
    public static boolean forceRefresh = false;
    private ActionBar mActionBar;
    private ImageView mStart;
    private ImageView mViewDoc;
    private ProgressDialog mProgressDialog;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.preinterview_main, container, false);

        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        mActionBar = activity.getSupportActionBar();
        mActionBar.setTitle(R.string.preinterview_title_main);
        mActionBar.setSubtitle(null);

        mStart = (ImageView) view.findViewById(R.id.preinterview_start);
        mViewDoc = (ImageView) view.findViewById(R.id.preinterview_view_doc);

        mStart.setOnClickListener(startPreInterview);
        mViewDoc.setOnClickListener(getDocuments);

        final Bundle bundle = getArguments();
        if (bundle != null) {
            // Runs only after both buttons are looked up, because it changes their visibility and
            // backgrounds; it expects a finishStatus string whenever arguments exist.
            checkPreInterviewisFinish(bundle.getString("finishStatus"));
        }

        // One non-cancelable spinner per view, handed to every task this fragment starts.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        return view;
    }

    @Override
    public void onCreate( final Bundle savedInstanceState ) {
        // Assigned before the base onCreate runs, so the screen name is already set while the base
        // class does its own setup.
        this.screenName = SCREEN_NAME;
        super.onCreate( savedInstanceState );
    }

    /**
     * Only the exact value "0" counts as not finished: it hides the document button and shows the
     * start image. Any other value shows the restart image and the document button. A null
     * argument throws here.
     */
    public void checkPreInterviewisFinish(String string) {
        if(string.equals("0")) {
            mViewDoc.setVisibility(View.GONE);
            mStart.setBackgroundResource(R.drawable.preinterview_start_btn);
        } else {
            mStart.setBackgroundResource(R.drawable.preinterview_restart_btn);
            mViewDoc.setVisibility(View.VISIBLE);
        }
    }

    private View.OnClickListener startPreInterview = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            executeTask("interviewGetQuestionListClientV4", Action.GET_PREINTERVIEW);
        }
    };

    private View.OnClickListener getDocuments =new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            executeTask("interviewGetDocumentListClientV4", Action.GET_DOCUMENTS);
        }
    };

    public void loadQuestions(final List < PreInterviewQuestionVO > questionListModel, final HashMap < String, Object > data) {
        final FragmentManager fm = getActivity().getSupportFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        final Bundle bundle = new Bundle();
        // The cast needs the list to be a Serializable implementation at runtime, or it throws
        // ClassCastException.
        bundle.putSerializable("list", (Serializable) questionListModel);
        bundle.putSerializable("data", data);
        final PreInterviewQuestionFragment fragment = new PreInterviewQuestionFragment();
        // position is static on PreInterviewQuestionFragment, so this resets the shared cursor for
        // the whole questionnaire, not just for this new instance.
        fragment.position = 0;
        fragment.setArguments(bundle);
        ft.replace(R.id.main_container, fragment,"PREINTERVIEW_QUESTION");
        ft.addToBackStack("PREINTERVIEW_QUESTION");
        ft.commit();
        // Runs the commit at once, so the new fragment is attached before this method returns.
        fm.executePendingTransactions();
    }

    public void loadDocumentList(final List < DocumentVO > documentList, final HashMap < String, Object > data) {
        final FragmentManager fm = getActivity().getSupportFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        final Bundle bundle = new Bundle();
        bundle.putSerializable("list", (Serializable) documentList);
        bundle.putSerializable("data", data);
        final DocumentListFragment fragment = new DocumentListFragment();
        fragment.setArguments(bundle);
        ft.replace(R.id.main_container, fragment, "DOCUMENT_LIST");
        ft.addToBackStack("DOCUMENT_LIST");
        ft.commit();
        fm.executePendingTransactions();
    }

    private void executeTask(final String task, final Action action) {

        // A new task for each request; the shared dialog is passed in so the task can show loading
        // progress.
        final PreInterviewTask preInterviewTask = new PreInterviewTask(getActivity(), mProgressDialog);
        preInterviewTask.setFragment(this);
        preInterviewTask.executeTask(action, task, createParams());
    }

    private HashMap < String, Object > createParams() {
        final HashMap < String, Object > args = new HashMap < String, Object > ();

        final SharedPreferences sp = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        String userNC = sp.getString("userNC", null);
        String userId = sp.getString("userId", null);
        // Missing user keys go into the map as null values, while the language falls back to "es".
        String lang = sp.getString("lang", "es");

        args.put("userNC", userNC);
        args.put("userId", userId);
        args.put("lang", lang);

        return args;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Builds the same parameters as createParams, but tells the task not to show its loading
        // screen, so the status refresh does not block the screen.
        if( forceRefresh ) {
            forceRefresh = false;

            final HashMap < String, Object > args = new HashMap < String, Object > ();

            final SharedPreferences sp = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

            final String userNC = sp.getString("userNC", null);
            final String userId = sp.getString("userId", null);
            final String lang = sp.getString("lang", "es");

            args.put("userNC", userNC);
            args.put("userId", userId);
            args.put("lang", lang);

            final PreInterviewTask preInterviewTask = new PreInterviewTask(getActivity(), mProgressDialog);
            preInterviewTask.setLoadScreen(false);
            preInterviewTask.setFragment(this);
            preInterviewTask.executeTask(Action.GET_PREINTERVIEW_STATUS, "interviewGetStatusClientV4", args);
        }
    }

}

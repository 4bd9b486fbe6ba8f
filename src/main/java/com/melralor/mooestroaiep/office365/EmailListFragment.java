/*
 * Shows the Office 365 messages of one account as a list, with a spinner to switch mail folders,
 * swipe-to-refresh, paging on scroll, and menu actions for logout and opening a browser. On view
 * creation it reads the account key from the arguments and fills both adapters from the
 * Office365Model cache. It then starts a folder sync and runs the requests queued in
 * PendingRequestManager. Each network load goes through executeTask, which builds an authenticated
 * Graph request and hands an EmailTask this fragment and the cache key the result belongs to. The
 * public methods rebuild the list, the folder spinner or the paging footer from model data.
 * Several view references and the current key are static, so they are shared by every instance;
 * onDestroyView clears them only when they still belong to its own view.
 */
package com.melralor.mooestroaiep.office365;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.office365.model.EmailVO;
import com.melralor.mooestroaiep.office365.model.FolderVO;
import com.melralor.mooestroaiep.office365.model.Office365Model;
import com.melralor.mooestroaiep.office365.network.Office365RequestManager;
import com.melralor.mooestroaiep.office365.network.PendingRequestManager;
import com.melralor.mooestroaiep.office365.oauth.AuthenticationManager;
import com.melralor.mooestroaiep.utils.Action;

import java.util.List;

public class EmailListFragment extends FragmentMelralor implements
        AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemSelectedListener {
    private static final String SCREEN_NAME = "OUTLOOK EMAIL LIST";

    /**
     * Static UI references shared by all instances; onDestroyView nulls them only if
     * mSwipeRefreshLayout is still the one inside this fragment's view, so references set by a
     * newer instance are kept.
     */
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static EmailAdapter mAdapter;
    /**
     * Messages URL of the selected folder; refresh and folder switches reload from it, while
     * paging uses the model's next link instead.
     */
    private static String currentUrlRequest;
    /**
     * Set true in onCreateView and onResume, false in onPause.
     */
    public static boolean isVisible;
    private ListView mList;
    public static TextView mEmptyList;
    public static ActionBar mActionBar;
    /**
     * Model cache key of the selected folder, built as originalKey + "-" + folder id, for example
     * "acc-INBOX" right after creation for account key "acc".
     */
    public static String key;
    private View loadMoreView;
    /**
     * Keeps the scroll listener from starting a second page load while the footer is shown;
     * removeLoadMoreView clears it.
     */
    boolean loadingMore = false;
    /**
     * Account key from the arguments; the folder list is cached under this value plus "-FOLDER".
     */
    private String originalKey;
    private FolderAdapter folderAdapter;
    private Spinner folderSpinner;

    public EmailListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.office365_list_view_normal_p_style1, container, false);
        rootView.setBackgroundColor(getResources().getColor(R.color.white));

        isVisible = true;

        Bundle args = getArguments();
        // Without arguments originalKey stays null, while the static key and currentUrlRequest
        // keep whatever value they already hold.
        if(args != null) {
            originalKey = args.getString("com.melralor.mooestroaiep.key");
            key = originalKey + "-INBOX";
            currentUrlRequest = "https://graph.microsoft.com/v1.0/me/mailFolders/Inbox/messages";
        }

        AppCompatActivity app = (AppCompatActivity) getActivity();
        mActionBar = app.getSupportActionBar();
        mActionBar.show();
        mActionBar.setTitle(R.string.office365_list_title);
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_office365));

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.email365_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_purple);

        // Converts 24dp to pixels for the refresh indicator's end offset, e.g. 48px at a display
        // density of 2.0.
        int paddingTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                24, getResources().getDisplayMetrics());
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, paddingTop);

        RelativeLayout mNewEmail = (RelativeLayout) rootView.findViewById(R.id.email365_new_email);
        mList = (ListView) rootView.findViewById(R.id.email365_list);
        mEmptyList = (TextView) rootView.findViewById(R.id.email365_list_empty);

        folderSpinner = (Spinner) rootView.findViewById(R.id.email365_spinner);

        LayoutInflater inflater2 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated once with no parent and reused as the footer for every page load.
        loadMoreView = inflater2.inflate(R.layout.office365_load_more, null, false);

        mNewEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNewEmail();
            }
        });

        // Order matters: the adapter must exist before setupListView attaches it, and it reads the
        // key set from the arguments above.
        setupListAdapter();
        setupListView();
        setupFolderSpinner();

        setHasOptionsMenu(true);

        // The folder sync is started before the queued requests are run.
        syncFolder();
		PendingRequestManager.getInstance().executeRequests();

        return rootView;
    }

    private void loadNewEmail() {
        // Opens the compose screen with this fragment as target under request code 200, passing
        // the account key rather than the folder key; executePendingTransactions applies the
        // replace at once.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        EmailNewFragment fragment = new EmailNewFragment();
        fragment.setTargetFragment(this, 200);

        Bundle bundle = new Bundle();
        bundle.putString("com.melralor.mooestroaiep.key", originalKey);
        fragment.setArguments(bundle);

        ft.replace(R.id.main_container, fragment);
        ft.addToBackStack("NEW_EMAIL");
        ft.commit();
        fm.executePendingTransactions();
    }

    private void setupListAdapter() {
        // Starts from whatever the model has cached for the current folder key, which can be an
        // empty list before the first load.
        List<EmailVO> emailList = Office365Model.getInstance().getEmailList(key);
        mAdapter = new EmailAdapter(getActivity(), emailList);
    }

    private void setupListView() {
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) { }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load the next page once the end of the list becomes visible
                Object nextLink = Office365Model.getInstance().getNextLink(key);
                // Fires only when the last row is visible, e.g. first 15 + 5 visible == 20 total;
                // an empty list, a load already running or a missing next link skip it.
                if(totalItemCount != 0 && !loadingMore && nextLink != null && (firstVisibleItem + visibleItemCount == totalItemCount)) {
                    showLoadMoreView();
                    // A page load is forced as a refresh and flagged as loading more, so the task
                    // can tell it apart from a first-page reload.
                    executeTask(true, nextLink.toString(), true);
                }
            }
        });
    }

    private void showLoadMoreView() {
        loadingMore = true;
        mList.addFooterView(loadMoreView);
    }

    /**
     * Public so the end of a page load can hide the footer and allow the next one.
     */
    public void removeLoadMoreView() {
        loadingMore = false;
        mList.removeFooterView(loadMoreView);
    }

    private void setupFolderSpinner() {
        List<FolderVO> folderList = Office365Model.getInstance().getFolderList(originalKey + "-FOLDER");
        folderAdapter = new FolderAdapter(getActivity(), folderList);
        folderSpinner.setAdapter(folderAdapter);
        // Preselects the inbox position reported by the model for this account's cached folders.
        folderSpinner.setSelection(Office365Model.getInstance().getInboxPosition(originalKey + "-FOLDER"));
        folderSpinner.setOnItemSelectedListener(this);
    }

    /**
     * Rebuilds the spinner from a fresh folder list; below API 11 nothing happens, and an empty
     * list clears the spinner without changing the selection.
     */
    public void updateFolderAdapter(List<FolderVO> list) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            folderAdapter.clear();
            if(list.size() > 0) {
                folderAdapter.addAll(list);
                folderAdapter.notifyDataSetChanged();
                folderSpinner.setSelection(Office365Model.getInstance().getInboxPosition(originalKey + "-FOLDER"));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the inherited field already holds this screen's name
        // while the base class runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    /**
     * Reloads the first page of the selected folder, never as a paging load.
     */
    private void executeTask(boolean isRefresh) {
        executeTask(isRefresh, currentUrlRequest, false);
    }

    /**
     * The access token is read when the request is built, and the task is tagged with the key
     * current at call time, so its result belongs to the folder selected when it started. The
     * loadingMore parameter hides the field of the same name.
     */
    private void executeTask(boolean isRefresh, String url, boolean loadingMore) {
        Office365RequestManager.Builder builder = new Office365RequestManager.Builder(AuthenticationManager.getInstance().getAccessToken())
                .setRequestUrl(url);

        EmailTask task = new EmailTask(getActivity(), builder);
        task.setKey(key);
        task.setLoadingMore(loadingMore);
        task.setForceRefresh(isRefresh);
        task.setFragment(this);
        task.executeTask(Action.OFFICE365_ACTION_GET_MESSAGES, null, null);
    }

    /**
     * Requests up to 1000 folders through $top; the "-FOLDER" key matches the one
     * setupFolderSpinner reads.
     */
    private void syncFolder() {
        Office365RequestManager.Builder builder = new Office365RequestManager.Builder(AuthenticationManager.getInstance().getAccessToken())
                .setRequestUrl("https://graph.microsoft.com/v1.0/me/mailFolders?$top=1000");

        EmailTask task = new EmailTask(getActivity(), builder);
        task.setKey(originalKey + "-FOLDER");
        task.setFragment(this);
        task.executeTask(Action.OFFICE365_ACTION_GET_FOLDERS, null, null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores taps on positions past the adapter's data, such as the load-more footer row.
        if (position >= mAdapter.getCount()) {
            return;
        }
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        EmailVO emailVO = mAdapter.getItem(position);
        EmailDetailFragment fragment = new EmailDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_EMAIL", emailVO);
        // The detail screen gets the folder key, not the bare account key.
        bundle.putString("com.melralor.mooestroaiep.key", key);
        fragment.setArguments(bundle);

        ft.replace(R.id.main_container, fragment);
        ft.addToBackStack("DETAIL");
        ft.commit();
        fm.executePendingTransactions();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_email365, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // After confirmation, logout disconnects authentication, drops both model singletons and
        // finishes the activity.
        if (item.getItemId() == R.id.menu_email365_logout) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.settings_logout_alert));
            builder.setNegativeButton(getString(R.string.btn_no), null);
            builder.setPositiveButton(getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AuthenticationManager.getInstance().disconnect();
                    Office365Model.getInstance().removeModel();
					PendingRequestManager.getInstance().removeModel();
                    getActivity().finish();
                }
            });
            builder.show();
        } else if (item.getItemId() == R.id.menu_email365_open_browser) {
            SharedPreferences pref = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            String url = pref.getString("office365Url", "");
            if(!(url.startsWith("https://") || url.startsWith("http://"))){
                url = "http://" + url;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }
        // Both handled items still fall through to the superclass result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        executeTask(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;

        // Refreshes the action bar update time and the empty label from the model, since data may
        // have changed while paused.
        updateLastUpdate(Office365Model.getInstance().getLastUpdate(key), mActionBar);
        setVisibilityEmptyList(mEmptyList, Office365Model.getInstance().getEmailList(key).size());
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        FolderVO folderVO = folderAdapter.getItem(position);
        // For a folder id "abc" and account "acc" the key becomes "acc-abc"; the list is redrawn
        // from the cache before the URL changes and a non-forced load starts.
        key = originalKey + "-" + folderVO.getId();
        updateMessageList(key);
        currentUrlRequest = String.format("https://graph.microsoft.com/v1.0/me/mailFolders/%s/messages", folderVO.getId());
        executeTask(false);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) { }

    /**
     * Uses the key passed in rather than the field; the refresh indicator mirrors the model's
     * refresh flag for that key. Does nothing below API 11.
     */
    public void updateMessageList(String key) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            List<EmailVO> emailList = Office365Model.getInstance().getEmailList(key);
            mAdapter.clear();
            mAdapter.addAll(emailList);
            mAdapter.notifyDataSetChanged();

            updateLastUpdate(Office365Model.getInstance().getLastUpdate(key), mActionBar);
            setVisibilityEmptyList(mEmptyList, emailList.size());
            mSwipeRefreshLayout.setRefreshing(Office365Model.getInstance().isRefresh(key));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        View root = getView();
        // Clears the shared statics only if they still point into this view; key and isVisible are
        // left as they are.
        if (root != null && mSwipeRefreshLayout == root.findViewById(R.id.email365_container)) {
            mSwipeRefreshLayout = null;
            mAdapter = null;
            mEmptyList = null;
            mActionBar = null;
        }
        super.onDestroyView();
    }

}

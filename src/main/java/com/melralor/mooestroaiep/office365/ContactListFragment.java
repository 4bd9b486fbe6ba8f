/*
 * Shows the signed-in user's contacts in a pull-to-refresh list that loads further pages as the
 * user scrolls to the bottom. onCreateView reads a key, a recipient type and a comma-separated
 * email string from the arguments. It seeds ContactManager with those emails, binds a
 * ContactAdapter to the contact list that Office365Model holds under the key, and then requests
 * the first page. Every request goes through executeTask, which hands an EmailTask the current
 * token, the URL, the key and this fragment; the scroll listener and onRefresh call it with
 * different flags. Several views and the key live in static fields, so the most recently created
 * instance overwrites them and code outside the fragment can reach them.
 */
package com.melralor.mooestroaiep.office365;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.office365.model.ContactVO;
import com.melralor.mooestroaiep.office365.model.Office365Model;
import com.melralor.mooestroaiep.office365.network.Office365RequestManager;
import com.melralor.mooestroaiep.office365.oauth.AuthenticationManager;
import com.melralor.mooestroaiep.utils.Action;

import java.util.List;

public class ContactListFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Set true on creation and resume and false on pause, and readable from outside the fragment
     * because it is public and static.
     */
    public static boolean isVisible;

    private static final String SCREEN_NAME = "OUTLOOK CONTACT LIST";

    private ListView mList;
    private View loadMoreView;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Argument key with "-CONTACT" appended. It is used to look up the contact list, the next-page
     * link and the last-update time in Office365Model, and it is given to each EmailTask.
     */
    public static String key;
    /**
     * Recipient kind taken from the arguments; it is applied to the seeded emails and passed to
     * the adapter.
     */
    private int type;
    public static ContactAdapter mAdapter;
    public static TextView mEmptyList;

    public static ActionBar mActionBar;

    /**
     * Blocks the scroll listener from starting a second page request while one is running;
     * showLoadMoreView sets it and removeLoadMoreView clears it.
     */
    boolean loadingMore = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.office365_attachments_list_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));

        // For example, a passed key of "abc" becomes "abc-CONTACT", which gives contact data its
        // own entry in the model.
        key = getArguments().getString("com.melralor.mooestroaiep.key") + "-CONTACT";
        type = getArguments().getInt("com.melralor.mooestroaiep.type");
        String emailFromBundle = getArguments().getString("email");

        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.show();
        mActionBar.setTitle(R.string.office365_contacts_title);
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_office365));

        mSwipeRefreshLayout = view.findViewById(R.id.email365_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_purple);

        // Moves the refresh spinner's end position 24 dp down, converted to pixels for the current
        // screen density.
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));

        LayoutInflater inflaterMore = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Footer shown while the next page loads; it is inflated with no parent so it can be added
        // to and removed from the list repeatedly.
        loadMoreView = inflaterMore.inflate(R.layout.office365_load_more_contacts, null, false);

        mList = view.findViewById(R.id.email365_list);

        mEmptyList = view.findViewById(R.id.email365_list_empty);
        mEmptyList.setText(R.string.office365_empty_contact_list);

        // Order matters: argument recipients are registered first, and the adapter must exist
        // before setupListView binds it. The "email" argument must be present, because loadEmails
        // calls isEmpty on it.
        loadEmails(emailFromBundle);
        setupListAdapter();
        setupListView();

        isVisible = true;

        String url = "https://graph.microsoft.com/v1.0/me/contacts?$orderby=displayName";
        // The first load requests the first page ordered by display name without forcing a
        // refresh; onRefresh asks for the same page with forceRefresh set to true.
        executeTask(false, url, false);
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Drops items added by the host or other fragments, so only this screen's menu shows.
        menu.clear();
        inflater.inflate(R.menu.menu_office365_contacts, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The confirm item only pops this fragment; the selected recipients remain in the
        // ContactManager singleton.
        if (item.getItemId() == R.id.menu_office365_contacts_ok) {
            getFragmentManager().popBackStack();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Splits on commas and adds each part under this fragment's type, and ContactManager skips
     * parts it already holds. For example, "a@x,b@y," yields two recipients, because split drops
     * trailing empty strings. An empty string adds nothing.
     */
    private void loadEmails(String emails) {
        if (!emails.isEmpty()) {
            String[] emailList = emails.split(",");
            for (String email : emailList) {
                ContactManager.getInstance().addRecipient(email, type);
            }
        }
    }

    private void setupListAdapter() {
        List<ContactVO> contactList = Office365Model.getInstance().getContactList(key);
        mAdapter = new ContactAdapter(getActivity(), contactList, type);
    }

    private void setupListView() {
        mList.setAdapter(mAdapter);

        mList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
                                 final int totalItemCount) {
                Object nextLink = Office365Model.getInstance().getNextLink(key);

                // Load the next page once the end of the list is reached
                if (totalItemCount != 0 &&
                        !loadingMore &&
                        nextLink != null &&
                        firstVisibleItem + visibleItemCount == totalItemCount) {
                    // This runs when the list is non-empty, the last row is visible, no load is
                    // running and the model holds a further-page link. For example, with 40 items
                    // and rows 30 to 39 shown, 30 + 10 == 40. The flag and footer are set before
                    // the request so that repeated scroll callbacks do not start another one.
                    showLoadMoreView();
                    // The next page is forced and marked as loading more, and the model's stored
                    // link is used as the URL.
                    executeTask(true, String.valueOf(nextLink), true);
                }
            }
        });
    }

    private void showLoadMoreView() {
        loadingMore = true;
        // The footer counts as a row, so totalItemCount grows by one while a page loads.
        mList.addFooterView(loadMoreView);
    }

    /**
     * This must run once a page request ends; otherwise loadingMore stays true and the scroll
     * listener never requests another page.
     */
    public void removeLoadMoreView() {
        loadingMore = false;
        mList.removeFooterView(loadMoreView);
    }

    @Override
    public void onRefresh() {
        String url = "https://graph.microsoft.com/v1.0/me/contacts?$orderby=displayName";
        executeTask(true, url, false);
    }

    /**
     * The loadingMore parameter shadows the field, so this method only forwards the flag to the
     * task and never changes the fragment's own loading state. The token is read on every call, so
     * each request uses the token current at that moment.
     */
    private void executeTask(boolean forceRefresh, String requestUrl, boolean loadingMore) {
        String accessToken = AuthenticationManager.getInstance().getAccessToken();
        Office365RequestManager.Builder builder = new Office365RequestManager.Builder(accessToken)
                .setRequestUrl(requestUrl);

        EmailTask task = new EmailTask(getActivity(), builder);
        task.setKey(key);
        task.setLoadingMore(loadingMore);
        task.setForceRefresh(forceRefresh);
        task.setFragment(this);
        task.executeTask(Action.OFFICE365_ACTION_GET_CONTACTS, null, null);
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
        // The action bar's last-update display and the empty-list message are refreshed from the
        // model whenever the screen returns.
        updateLastUpdate(Office365Model.getInstance().getLastUpdate(key), mActionBar);
        setVisibilityEmptyList(mEmptyList, Office365Model.getInstance().getContactList(key).size());
    }

    @Override
    public void onDestroyView() {
        View root = getView();
        // Only clear the shared references if they still belong to this instance's views.
        if (root != null && mSwipeRefreshLayout == root.findViewById(R.id.email365_container)) {
            mSwipeRefreshLayout = null;
            mAdapter = null;
            mEmptyList = null;
            mActionBar = null;
        }
        super.onDestroyView();
    }
}

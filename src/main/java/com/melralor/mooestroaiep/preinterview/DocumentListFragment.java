/*
 * Shows the document list passed in the fragment arguments and offers a send menu entry.
 * onCreateView reads the list and a data map from the "list" and "data" arguments, titles the
 * action bar, toggles the empty-list message and fills a ListView through DocumentAdapter.
 * Choosing the send item replaces the main container with DocumentRequestFragment and passes it
 * the same data map. That step goes on the back stack, so Back returns here.
 */
package com.melralor.mooestroaiep.preinterview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.preinterview.model.DocumentVO;

import java.util.HashMap;
import java.util.List;

public class DocumentListFragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "PREINTERVIEW DOCUMENT LIST";

    private List<DocumentVO> documentList;

    /**
     * Not read here; it is only passed on to DocumentRequestFragment.
     */
    private HashMap<String, Object> data;

    public  ActionBar mActionBar;

    public DocumentAdapter mAdapter;

    public TextView mEmptyList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.preinterview_document_list, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));

        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.preinterview_title_documents);
        mActionBar.setSubtitle(null);

        if(getArguments() != null) {
            // The "list" argument must be present, because its size is read below; without
            // arguments documentList stays null.
            documentList = (List<DocumentVO>) getArguments().get("list");
            data = (HashMap<String, Object>) getArguments().get("data");
        }
        mEmptyList = (TextView) view.findViewById(R.id.preinterview_empty_list);
        mAdapter = new DocumentAdapter(getActivity(), documentList);
        // The empty-list message depends on the item count.
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, documentList.size());
        ListView listView = (ListView) view.findViewById(R.id.preinterview_document_list);
        listView.setAdapter(mAdapter);

        // Without this call, onCreateOptionsMenu is not invoked for this fragment.
        this.setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is in place while the base class's onCreate runs.
        this.screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_document, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.menu_document_send){
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            Bundle args = new Bundle();
            args.putSerializable("data", data);
            DocumentRequestFragment fragment = new DocumentRequestFragment();
            fragment.setArguments(args);

            fragmentTransaction.replace(R.id.main_container, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
            // Runs the replace at once instead of waiting for the next frame.
            fragmentManager.executePendingTransactions();
        }
        // Returns the superclass result even after handling the send item.
        return super.onOptionsItemSelected(item);
    }
}

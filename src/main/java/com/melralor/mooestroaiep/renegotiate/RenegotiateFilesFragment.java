/*
 * Lists renegotiation documents and opens the chosen one in an external viewer. The list of maps
 * comes from the arguments and is shown through RenegotiateFilesAdapter. A tap reads that row's
 * fileURL, gives it a scheme if it has none, and fires an ACTION_VIEW intent.
 */
package com.melralor.mooestroaiep.renegotiate;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;

import java.util.ArrayList;
import java.util.HashMap;

public class RenegotiateFilesFragment extends FragmentMelralor 
    implements AdapterView.OnItemClickListener {

    /**
     * Static and replaced every time the view is created. onItemClick reads rows through it.
     */
    public static RenegotiateFilesAdapter mAdapter;

    public static TextView mEmptyList;
    public ArrayList<HashMap<String, String>> documentsArray;

    private static final String SCREEN_NAME = "RENEGOTIATION DOCUMENT LIST";
    private ActionBar mActionBar;

    /**
     * Starts with an empty list so the field is set even before the arguments are read.
     */
    public RenegotiateFilesFragment() {
        documentsArray = new ArrayList<HashMap<String, String>>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.renegotiate_files_list_view_normal_p_style1, container, false);
        rootView.setBackgroundColor(getResources().getColor(R.color.white));

        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.renegotiate_file_title_list);

        mActionBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        Spannable text = new SpannableString(mActionBar.getTitle());
        text.setSpan(new ForegroundColorSpan(Color.BLACK), 0, text.length(),
            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mActionBar.setTitle(text);

        Bundle bundle = getArguments();
    
        if(bundle != null) {
        	
            // Replaces the default list with the one stored under this key. Each map is expected
            // to hold a fileURL entry.
            documentsArray = (ArrayList<HashMap<String, String>>) bundle.get(
        				"com.melralor.mooestroaiep.content");
            
        }
      
        mEmptyList = (TextView) rootView.findViewById(
        		R.id.renegotiate_file_list_empty_view);
        
        // Hands the empty-text view and the document count to the shared helper before the adapter
        // is attached.
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, documentsArray.size());
        mAdapter = new RenegotiateFilesAdapter (getActivity(), documentsArray);
        ListView 	renegotiateFilesList = (ListView)rootView.findViewById(
        		R.id.renegotiate_file_list_view);

        renegotiateFilesList.setAdapter(mAdapter);
        renegotiateFilesList.setOnItemClickListener(this);       
             
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    	String fileURL = mAdapter.getItem(position).get("fileURL");
            
        if(!fileURL.startsWith("https://") && !fileURL.startsWith("http://")){    
        	fileURL = "http://" + fileURL;
           }
           
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(fileURL));
        startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigns the name before super.onCreate, as the confirmation screen does, so the base
        // onCreate already sees it.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        if (getView() != null && mEmptyList == getView().findViewById(R.id.renegotiate_file_list_empty_view)) {
            mEmptyList = null;
            mAdapter = null;
        }
        super.onDestroyView();
    }
}

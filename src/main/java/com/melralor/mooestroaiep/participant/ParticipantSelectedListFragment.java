/*
 * Shows, read-only, the participants passed in the arguments under "user". It offers no refresh
 * and no selection. onCreateView stores the key and the participant map, sets the shared action
 * bar title, and turns off the pull-to-refresh layout and the empty-list text. It then builds the
 * adapter from the map's values with the selected-item cell layout. No task or model is involved,
 * so the list shows exactly what the caller passed.
 */
package com.melralor.mooestroaiep.participant;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.participant.model.ParticipantVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ParticipantSelectedListFragment extends FragmentMelralor{

    private SharedPreferences sharedPref;
    /**
     * Static like the other participant screens' action bars; onDestroyView sets it back to null.
     */
    public static ActionBar mActionBar;
    private static final String SCREEN_NAME = "CONVERSATION RECIPIENTS";
    private String key;
    /**
     * Row positions mapped to participants, in the shape produced by the select screen's
     * selection.
     */
    private HashMap<Integer, ParticipantVO> participants;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.participant_list_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));

        sharedPref = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        Bundle bundleExtra =  getArguments();
        if(bundleExtra != null){
            HashMap<String, Object> contentExtra = (HashMap<String, Object>) bundleExtra.getSerializable("com.melralor.mooestroaiep.content");

            if(contentExtra.containsKey("com.melralor.mooestroaiep.key")){
                setKey((String) contentExtra.get("com.melralor.mooestroaiep.key"));
            }
            if(contentExtra.containsKey("user")){
                setParticipants((HashMap<Integer, ParticipantVO>) contentExtra.get("user"));
            }
        }

        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.participant_list_title_msg);
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_message));
        // Clears any subtitle left on the shared action bar, since this screen shows no
        // last-update time.
        mActionBar.setSubtitle(null);

        SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.participant_container);
        // Turned off because this screen has no task to refresh from.
        mSwipeRefreshLayout.setEnabled(false);

        TextView mEmptyList = (TextView) view.findViewById(R.id.participant_list_empty);
        // Hidden because the list comes only from the map that was passed in, not from a cache
        // that could be empty.
        mEmptyList.setVisibility(View.GONE);

        ListView listView = (ListView) view.findViewById(R.id.participant_list);
        String roleId = sharedPref.getString("roleId","");
        // getmItems reads participants, so the arguments must have contained "user" before this
        // line runs.
        ParticipantAdapter mAdapter = new ParticipantAdapter(getActivity(), getmItems(), R.layout.participant_list_selected_item_normal_p_style1, roleId, this);
        listView.setAdapter(mAdapter);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mActionBar = null;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setParticipants(HashMap<Integer, ParticipantVO> participants) {
        this.participants = participants;
    }

    /**
     * Flattens the map into a list of its values and drops the position keys. The order is the
     * HashMap's iteration order; the code does not sort by key.
     */
    private List<ParticipantVO> getmItems(){
        List<ParticipantVO> mParticipants = new ArrayList<ParticipantVO>();
        Iterator it = participants.entrySet().iterator();
        while(it.hasNext()){
            HashMap.Entry<Integer, ParticipantVO> pair = (HashMap.Entry)it.next();
            mParticipants.add(pair.getValue());
        }
        return mParticipants;
    }
}

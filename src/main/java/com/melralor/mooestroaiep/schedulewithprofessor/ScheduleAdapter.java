/*
 * Binds ProfessionalVO items to list rows and turns a tap into one step of the booking selection.
 * Each tap rebuilds entry 0 of the KEY_MASTER_SELECTED_DATA list in the ScheduleSelectedModel
 * singleton. It copies the earlier choices, sets the one this list is for, persists the model and
 * pops the back stack so the previous screen shows again. The type string given to the constructor
 * decides which choice a tap sets.
 */
package com.melralor.mooestroaiep.schedulewithprofessor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.schedulewithprofessor.model.ProfessionalVO;
import com.melralor.mooestroaiep.schedulewithprofessor.model.ScheduleSelectedModel;
import com.melralor.mooestroaiep.schedulewithprofessor.model.ScheduleSelectedVO;

import java.util.List;

public class ScheduleAdapter extends ArrayAdapter<ProfessionalVO> {

    Context context;
    // Key of list content
    String key;
    /**
     * Expected to be one of KEY_TYPE_OF_PROFESSIONAL, KEY_PROFESSIONAL, KEY_PURPOSE or
     * KEY_SCHEDULE_TIME. It must not be null, because the click handler switches on it.
     */
    String type;

    public ScheduleAdapter(Context context, List<ProfessionalVO> vos, String type, String key) {

        super(context, R.layout.schedule_search_list_cell_item_normal_p_style1, vos);

        this.context = context;
        // Which selection this list fills
        this.type = type;
        this.key = key;

    }

    /**
     * Caches the row's views in the row's tag, so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView valueTextView;
        LinearLayout parentLinearLayout;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // View lookup cache
        ViewHolder viewHolder;

        if (convertView == null) {
            // If there's no view to re-use, inflate a brand new view for row

            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.schedule_search_list_cell_item_normal_p_style1, parent, false);

            viewHolder = new ViewHolder();

            viewHolder.valueTextView = (TextView) convertView.findViewById(R.id.valueTextView);
            viewHolder.parentLinearLayout = (LinearLayout) convertView.findViewById(R.id.parentLinearLayout);

            convertView.setOnClickListener(null);
            convertView.setTag(viewHolder);

        } else {
            // View of row already exists, retrieve view holder
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Get row item
        ProfessionalVO vo = getItem(position);

        // Set data in GUI objects
        viewHolder.valueTextView.setText(vo.getName());

        // The listener is set on every bind, not only on inflation, so a recycled row reports its
        // current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ProfessionalVO itemChoose = getItem(position);
                int result = -1;

                // The list is read and written back as a whole; its entry 0 is the selection being
                // built.
                List<ScheduleSelectedVO> list = ScheduleSelectedModel.getInstance().getScheduleWithProfessorToSendList("KEY_MASTER_SELECTED_DATA");

                ScheduleSelectedVO selectedModel = new ScheduleSelectedVO();

                // Maps the type to a step number in selection order: type of professional 0,
                // professional 1, purpose 2, time 3. An unknown type leaves -1, so no case runs
                // and the list is saved unchanged.
                switch(type){
                    case "KEY_PROFESSIONAL":
                        result = 1;
                        break;
                    case "KEY_PURPOSE":
                        result = 2;
                        break;
                    case "KEY_SCHEDULE_TIME":
                        result = 3;
                        break;
                    case "KEY_TYPE_OF_PROFESSIONAL":
                        result = 0;
                        break;
                }

                switch(result) {
                    // Choosing a professional type starts over: entry 0 becomes a new object that
                    // holds only the type, dropping any professional, purpose, date and time.
                    case 0:
                        selectedModel.setTypeOfProfessional(itemChoose);
                        if(list.size() == 0)
                            list.add(selectedModel);
                        else
                            list.set(0, selectedModel);
                        break;
                    case 1:
                        // Steps 1 to 3 do nothing on an empty list, so a professional type must be
                        // chosen first. Each step copies only the choices from earlier steps; for
                        // example, picking a professional keeps the type but drops any purpose,
                        // date or time chosen before.
                        if(list.size() > 0) {
                            if(list.get(0).getTypeOfProfessional() != null)
                                selectedModel.setTypeOfProfessional(list.get(0).getTypeOfProfessional());
                            selectedModel.setProfessional(itemChoose);
                            list.set(0, selectedModel);
                        }
                        break;
                    case 2:
                        if(list.size() > 0) {
                            if(list.get(0).getTypeOfProfessional() != null)
                                selectedModel.setTypeOfProfessional(list.get(0).getTypeOfProfessional());
                            if(list.get(0).getProfessional() != null)
                                selectedModel.setProfessional(list.get(0).getProfessional());
                            selectedModel.setPurpose(itemChoose);
                            list.set(0, selectedModel);
                        }
                        break;
                    case 3:
                        if(list.size() > 0) {
                            if(list.get(0).getTypeOfProfessional() != null)
                                selectedModel.setTypeOfProfessional(list.get(0).getTypeOfProfessional());
                            if(list.get(0).getProfessional() != null)
                                selectedModel.setProfessional(list.get(0).getProfessional());
                            if(list.get(0).getPurpose() != null)
                                selectedModel.setPurpose(list.get(0).getPurpose());
                            // A date of 0 counts as not chosen and is not copied.
                            if(list.get(0).getScheduleDate() != 0)
                                selectedModel.setScheduleDate(list.get(0).getScheduleDate());
                            selectedModel.setScheduleTime(itemChoose);
                            list.set(0, selectedModel);
                        }
                        break;
                }

                ScheduleSelectedModel.getInstance().setScheduleWithProfessorToSendList("KEY_MASTER_SELECTED_DATA", list);
                // The model is saved before the back stack is popped. The cast below requires the
                // adapter's context to be a ScheduleActivity.
                ScheduleSelectedModel.getInstance().persistData();

                ((ScheduleActivity)context).getSupportFragmentManager().popBackStack();

            }
        });

        // Return completed view to render on screen
        return convertView;
    }

    @Override
    public ProfessionalVO getItem(int position) {
        return super.getItem(position);
    }


}

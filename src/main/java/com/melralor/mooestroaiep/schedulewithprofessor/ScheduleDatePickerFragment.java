/*
 * Shows a bottom sheet with a CustomCalendarView and records the tapped day as the booking date.
 * On a tap it builds a fresh ScheduleSelectedVO that copies only the type of professional,
 * professional and purpose from the first shared entry, then adds the new date. Anything else on
 * the old entry, such as a chosen time, is lost when the fresh object replaces it. The list is
 * written back to the ScheduleSelectedModel singleton and persisted, the listener set through
 * setInstance is notified, and the sheet closes.
 */
package com.melralor.mooestroaiep.schedulewithprofessor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.schedulewithprofessor.model.ScheduleSelectedModel;
import com.melralor.mooestroaiep.schedulewithprofessor.model.ScheduleSelectedVO;
import com.melralor.mooestroaiep.utils.CustomCalendarView;

import java.util.Date;
import java.util.List;

public class ScheduleDatePickerFragment extends BottomSheetDialogFragment implements CustomCalendarView.CustomCalendarListener {

    private View view;
    private CustomCalendarView customCalendarView;
    private ScheduleCalInterface scheduleCalInterface;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.schedule_date_picker_style, container, false);
        customCalendarView = view.findViewById(R.id.calendarPicker);
        customCalendarView.setCustomCalendarListener(this);
        customCalendarView.setShortWeekDays(false);
        customCalendarView.showDateTitle(true);
        return view;
    }

    @Override
    public void onDayClick(Date date) {

        // Only the first entry of this list is treated as the current selection.
        List<ScheduleSelectedVO> mItem = ScheduleSelectedModel.getInstance().getScheduleWithProfessorToSendList(ScheduleConstants.KEY_MASTER_SELECTED_DATA);
        ScheduleSelectedVO models = new ScheduleSelectedVO();
        long selectedDate = date.getTime();

        // With an empty list the date is not stored, but the list is still saved and persisted,
        // the listener still fires and the sheet still closes.
        if (mItem.size() > 0) {
            if (mItem.get(0).getTypeOfProfessional() != null) {
                models.setTypeOfProfessional(mItem.get(0).getTypeOfProfessional());
            }

            if (mItem.get(0).getProfessional() != null) {
                models.setProfessional(mItem.get(0).getProfessional());
            }

            if (mItem.get(0).getPurpose() != null) {
                models.setPurpose(mItem.get(0).getPurpose());
            }

            models.setScheduleDate(selectedDate);
            mItem.set(0, models);
        }

        ScheduleSelectedModel.getInstance().setScheduleWithProfessorToSendList(ScheduleConstants.KEY_MASTER_SELECTED_DATA,mItem);
        ScheduleSelectedModel.getInstance().persistData();
        // The listener is optional and must be registered through setInstance before the sheet is
        // shown.
        if (scheduleCalInterface != null) {
            scheduleCalInterface.setUpdate();
        }
        this.dismiss();
    }

    /**
     * Long presses and month navigation need no handling in this picker.
     */
    @Override
    public void onDayLongClick(Date date) {
    }

    @Override
    public void onRightButtonClick() {

    }

    @Override
    public void onLeftButtonClick() {

    }

    public void setInstance(ScheduleCalInterface scheduleCalInterface) {
        this.scheduleCalInterface = scheduleCalInterface;
    }
}

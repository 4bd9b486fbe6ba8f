/*
 * Draws the grid at once from what ScheduleModel already holds for key, then starts a ScheduleTask
 * that fetches it again; a swipe repeats the fetch with a forced refresh. buildTableDays must run
 * before buildTable, because it clears the table and lays the header row that the module rows
 * follow. Both builders are static and work only through the static views and context set in
 * onCreate, so they can be called without an instance reference. onDestroy of the instance that
 * set these statics clears them.
 */
package com.melralor.mooestroaiep.schedule;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.ActivityMelralor;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.schedule.model.DayVO;
import com.melralor.mooestroaiep.schedule.model.ModuleVO;
import com.melralor.mooestroaiep.schedule.model.ScheduleModel;
import com.melralor.mooestroaiep.schedule.model.ScheduleVO;
import com.melralor.mooestroaiep.utils.Action;

import java.util.HashMap;
import java.util.List;

/**
 * Weekly timetable grid opened from the dashboards (and the career list): one column per day of
 * "days", one row per module of "modules"; a class of the list goes to the cell whose day and
 * module cellIds equal its day and moduleId. When the answer asks for the timetable to be
 * accepted (data "confirm" = "T"), an alert leads to ScheduleAcceptActivity.
 */
public class ScheduleGridActivity extends ActivityMelralor implements SwipeRefreshLayout.OnRefreshListener {

    public static Context context;
    /**
     * Identifies this screen's data inside ScheduleModel. It is read from the launching intent and
     * passed to the task, the model lookups and ScheduleAcceptActivity.
     */
    public static String key;
    /**
     * True from onCreate or onResume until onPause.
     */
    public static boolean isVisible = false;
    public static ActionBar mActionBar;
    public static TextView mEmptyList;
    public static SwipeRefreshLayout mSwipeRefreshLayout;

    private static TableLayout mTable;
    /**
     * Held so showConfirm can tell whether an alert is already on screen and avoid stacking
     * another one.
     */
    private static AlertDialog confirmDialog;

    /**
     * Null when the intent has no extras; it is still sent as careerId in the request.
     */
    private String careerId;

    @Override
    protected void addToRemove() {
        if (!activities.contains(this.getClass()))
            activities.add(this.getClass());
    }

    @Override
    public void removeModel() {
        ScheduleModel.getInstance().removeModel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.schedule_grid_activity);

        context = this;

        // With extras present, they must hold the content map under this key, or content.get
        // throws. With no extras, key keeps whatever value an earlier instance left.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            HashMap<String, Object> content = (HashMap<String, Object>) bundle.getSerializable("com.melralor.mooestroaiep.content");
            key = (String) content.get("com.melralor.mooestroaiep.key");
            careerId = (String) content.get("careerId");
        }

        // Assumes the theme provides a support action bar; otherwise setTitle throws on null.
        mActionBar = getSupportActionBar();
        mActionBar.setTitle(R.string.schedule_list_title);
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_schedule));
        mActionBar.show();

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.schedule_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_purple);
        // Places the refresh spinner 24dp below the top, converted to pixels; at density 2.0 that
        // is 48 px.
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));

        mEmptyList = (TextView) findViewById(R.id.schedule_empty);
        mTable = (TableLayout) findViewById(R.id.schedule_grid);

        // One day list feeds both the header and the per-day cells, so header columns and cell
        // columns line up.
        List<DayVO> dayList = ScheduleModel.getInstance().getDayList(key);
        buildTableDays(dayList);
        buildTable(ScheduleModel.getInstance().getModuleList(key), ScheduleModel.getInstance().getScheduleGrid(key), dayList);

        isVisible = true;

        // The first fetch may use cached data; onRefresh passes true to force a fresh fetch.
        executeTask(false);
    }

    @Override
    public void onRefresh() {
        executeTask(true);
    }

    private void executeTask(boolean refresh) {
        SharedPreferences sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("userId", sp.getString("userId", null));
        parameters.put("userData", sp.getString("userId", null));
        parameters.put("userNC", sp.getString("userNC", null));
        parameters.put("roleId", sp.getString("profile", null));
        parameters.put("careerId", careerId);
        // Always requests Spanish content.
        parameters.put("lang", "es");

        ScheduleTask task = new ScheduleTask(this);
        task.setForceRefresh(refresh);
        task.setKey(key);
        task.executeTask(Action.GET_SCHEDULE_GRID, ScheduleConstants.SCHEDULE_GET_GRID_CLIENT, parameters);
    }

    /**
     * Clears the grid and writes its header row: an empty corner, then the name of each day.
     */
    public static void buildTableDays(List<DayVO> dayList) {
        // Clears earlier rows so a rebuild does not append a second header and duplicate module
        // rows.
        mTable.removeAllViews();

        TableRow header = new TableRow(context);
        // Empty corner cell that sits above the column of module names.
        header.addView(newCell("", R.color.schedule_grid_header, R.color.white));
        for (DayVO day : dayList) {
            header.addView(newCell(day.getName(), R.color.schedule_grid_header, R.color.white));
        }
        mTable.addView(header);
    }

    /**
     * Adds one row per module under the header: the module name, then for each day the classes
     * (course code and room, one per line) given for that day and module. The empty text shows
     * when there is no class at all.
     */
    public static void buildTable(List<ModuleVO> moduleList, List<ScheduleVO> scheduleList, List<DayVO> dayList) {
        // Every cell scans the whole class list, so the work is modules × days × classes. The
        // days' and modules' cellIds must be non-null, since equals is called on them; a null day
        // or moduleId on a class just fails to match.
        for (ModuleVO module : moduleList) {
            TableRow row = new TableRow(context);
            row.addView(newCell(module.getName(), R.color.schedule_grid_module, R.color.ae_blue));

            for (DayVO day : dayList) {
                StringBuilder text = new StringBuilder();
                for (ScheduleVO schedule : scheduleList) {
                    if (day.getCellId().equals(schedule.getDay()) && module.getCellId().equals(schedule.getModuleId())) {
                        // Classes that share a cell are separated by a newline. Example: two
                        // matches give "C1\nR1\nC2\nR2", a course code then its room for each
                        // class.
                        if (text.length() > 0)
                            text.append("\n");
                        text.append(schedule.getCourseCode()).append("\n").append(schedule.getClassroom());
                    }
                }

                if (text.length() > 0)
                    row.addView(newCell(text.toString(), R.color.schedule_grid_class, R.color.white));
                else
                    row.addView(newCell("", R.color.schedule_grid_free, R.color.gray_dark));
            }
            mTable.addView(row);
        }
        // The empty text depends on the total number of classes, not on matched cells, so classes
        // that fit no cell still hide it.
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, scheduleList.size());

        // Runs after every build, so each refresh can prompt again if the answer still asks for
        // acceptance.
        showConfirm();
    }

    private static TextView newCell(String text, int background, int textColor) {
        TextView cell = new TextView(context);
        // MATCH_PARENT in both directions makes each cell stretch to the row's height. The 1-pixel
        // margins leave thin gaps between cells, and the padding is in raw pixels, not dp.
        TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
        params.setMargins(1, 1, 1, 1);
        cell.setLayoutParams(params);
        cell.setText(text);
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(8, 8, 8, 8);
        cell.setBackgroundColor(context.getResources().getColor(background));
        cell.setTextColor(context.getResources().getColor(textColor));
        return cell;
    }

    /**
     * Shows (once at a time) the alert that leads to accepting the timetable when the stored data
     * asks for it.
     */
    private static void showConfirm() {
        final HashMap<String, String> data = ScheduleModel.getInstance().getData(key);
        // Nothing is shown without stored data, without confirm equal to "T", or while the
        // previous alert is still open.
        if (data == null || !"T".equals(data.get("confirm"))
                || (confirmDialog != null && confirmDialog.isShowing())) {
            return;
        }

        final Context activity = context;
        // The cast holds because context is only ever set, in onCreate, to a ScheduleGridActivity.
        // key and careerId are captured now, for the click handler.
        final String careerId = ((ScheduleGridActivity) activity).careerId;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(data.get("confirmAlertTitle"));
        builder.setMessage(data.get("confirmAlertDesc"));
        builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(activity, ScheduleAcceptActivity.class);
                intent.putExtra("com.melralor.mooestroaiep.key", key);
                intent.putExtra("careerId", careerId);
                ((ScheduleGridActivity) activity).startActivityForResult(intent, 200);
            }
        });
        // Cancel only closes the alert; it can appear again on the next rebuild.
        builder.setNegativeButton(R.string.cancel, null);
        confirmDialog = builder.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the last-update label in the action bar from the model each time the screen
        // returns.
        FragmentMelralor.updateLastUpdate(ScheduleModel.getInstance().getLastUpdate(key), mActionBar);
        isVisible = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    protected void onDestroy() {
        // Clears the shared statics only if they still belong to this instance, because a newer
        // instance may already have set them.
        if (context == this) {
            context = null;
            mActionBar = null;
            mEmptyList = null;
            mSwipeRefreshLayout = null;
            mTable = null;
            confirmDialog = null;
        }
        super.onDestroy();
    }
}

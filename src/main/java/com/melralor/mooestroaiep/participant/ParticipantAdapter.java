/*
 * Binds participant records to list rows, reusing each inflated row through a holder kept in its
 * tag, and fills in the name, role, last-seen text, a Picasso-loaded photo and a status circle.
 * With the selection layout each row also shows a checkbox. Its listener keeps the record's
 * checked flag, a position-keyed map and an id-keyed map in step. The id-keyed map decides whether
 * the select action in ParticipantSelectListFragment's static options menu is enabled, so that
 * menu must exist before a checkbox is toggled.
 */
package com.melralor.mooestroaiep.participant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.participant.model.ParticipantVO;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

/**
 * Implementation of [ArrayAdapter] to show a list of [ParticipantVO] objects.
 *
 */
public class ParticipantAdapter extends ArrayAdapter<ParticipantVO> {
    private int layout;
    private Context context;
    private String profile;
    private FragmentMelralor fragment;
    private List<ParticipantVO> items;
    /**
     * Selected records keyed by row position; only the checkbox listener in getView adds or
     * removes entries.
     */
    private HashMap<Integer, ParticipantVO> itemSelected = new HashMap<>();
    /**
     * Participant ids mapped to true for each checked row; its size drives the select menu action.
     */
    private HashMap<String, Object> itemChecked = new HashMap<>();

    public ParticipantAdapter(Context context, List<ParticipantVO> items, int layout, String profile, FragmentMelralor fragment) {
        super(context, layout, items);
        this.layout = layout;
        this.context = context;
        this.profile = profile;
        this.fragment = fragment;
        this.items = items;
    }

    /**
     * View holder used to improve the use of [ListView] object.
     */
    private static class ViewHolder {
        TextView name;
        TextView role;
        TextView status;
        ImageView image;
        View participantCircle;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        View row;
        final ParticipantVO item = getItem(position);

        // A null convertView means there is no row to recycle, so one is inflated and its holder
        // stored in the tag; otherwise the stored holder is reused.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            row = LayoutInflater.from(getContext()).inflate(layout, parent, false);
            viewHolder.name = (TextView) row.findViewById(R.id.participant_list_name_text_view);
            viewHolder.role = (TextView) row.findViewById(R.id.participant_role_list_text_view);
            viewHolder.status = (TextView) row.findViewById(R.id.participant_status_list_text_view);
            viewHolder.image = (ImageView) row.findViewById(R.id.participant_image);
            viewHolder.participantCircle = row.findViewById(R.id.participant_circle_view);
            row.setTag(viewHolder);
        } else {
            row = convertView;
            viewHolder = (ViewHolder) row.getTag();
        }



        viewHolder.name.setText(item.getName());
        viewHolder.role.setText(item.getProfileName());
        viewHolder.status.setText(item.getLastSeen());
        // A null or empty URL loads the bundled user drawable instead, so a recycled row never
        // keeps the previous participant's photo.
        if (item.getIconImage() != null && !item.getIconImage().equals("")) {
            Picasso.with(context).load(item.getIconImage()).error(R.drawable.user_image)
                    .placeholder(R.drawable.user_image).into(viewHolder.image);
        } else {
            Picasso.with(context).load(R.drawable.user_image).error(R.drawable.user_image)
                    .placeholder(R.drawable.user_image).into(viewHolder.image);
        }


        // Matching ignores case: the not-logged and inactive names pick their drawables, and any
        // other value, including an unknown one, shows the active drawable.
        if (item.getStatusIcon().equalsIgnoreCase("userNotlogged.png")) {
            viewHolder.participantCircle.setBackgroundResource(R.drawable.user_notlogged);
        } else if (item.getStatusIcon().equalsIgnoreCase("userInactive.png")) {
            viewHolder.participantCircle.setBackgroundResource(R.drawable.user_inactive);
        } else {
            viewHolder.participantCircle.setBackgroundResource(R.drawable.user_active);
        }

        if (layout == R.layout.participant_list_cell_select_normal_p_style1){
            final CheckBox mCheckParticipant = (CheckBox) row.findViewById(R.id.participant_check);
            ImageView radio = (ImageView) row.findViewById(R.id.participant_radio);
            mCheckParticipant.setVisibility(View.VISIBLE);
            radio.setVisibility(View.GONE);
            // A recycled row still carries the previous item's listener, so it is cleared before
            // restoring the checked state; otherwise it would fire and update the maps for the
            // wrong participant.
            mCheckParticipant.setOnCheckedChangeListener(null);
            mCheckParticipant.setChecked(item.isChecked());

            mCheckParticipant.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    // A record whose existBoth is "false" can never stay checked: the flag is
                    // forced off and a toast shown, and the maps and menu are not touched.
                    if (item.getExistBoth().equalsIgnoreCase("false")) {
                        item.setChecked(false);
                        Toast.makeText(context, context.getResources().getString(R.string.participant_select_alert), Toast.LENGTH_SHORT).show();
                        mCheckParticipant.setChecked(false);

                    } else {
                        if (checked) {
                            // Id "-1" cannot be selected: unchecking re-enters this listener with
                            // checked false, which runs the removal branch and then refreshes the
                            // menu.
                            if (item.getId().equals("-1")) {
                                compoundButton.setChecked(false);
                            } else {
                                itemSelected.put(position, item);
                                getItemChecked().put(item.getId(), true);
                                item.setChecked(true);
                            }
                        } else {
                            itemSelected.remove(position);
                            getItemChecked().remove(item.getId());
                            item.setChecked(false);
                        }

                        // For example, two checked rows give itemChecked a size of 2 and enable
                        // the action; unchecking both empties the map and disables it.
                        MenuItem mMenuActionSelect = ParticipantSelectListFragment.mOptionsMenu.findItem(R.id.menu_participant_select);
                        if (getItemChecked().size() > 0)
                            mMenuActionSelect.setEnabled(true);
                        else
                            mMenuActionSelect.setEnabled(false);

                    }


                }

            });
            mCheckParticipant.setTag(position);
            // The state already matches item.isChecked(), so this call changes nothing and the new
            // listener does not fire.
            mCheckParticipant.setChecked(item.isChecked());

        }

        return row;

    }

    public HashMap<String, Object> getItemChecked() {
        return itemChecked;
    }

    public HashMap<Integer, ParticipantVO> getItemSelected() {
        return itemSelected;
    }

    /**
     * The field takes the caller's map itself, and the listener writes through getItemChecked, so
     * later toggles land in that map.
     */
    public void setItemChecked(HashMap<String, Object> itemChecked) {
        this.itemChecked = itemChecked;
    }
}

/*
 * Shows one participant's photo, name, email, profile, last-seen text and status circle. The
 * participant and course come from the arguments bundle. Tapping the email opens a mail-app
 * chooser with that address. The send button starts MessageActivity for a new message, passing the
 * course and a one-entry recipient map. A participant with id "-1" gets a grey, non-clickable send
 * button. The static action bar reference is set while the view is built and cleared when the view
 * is destroyed.
 */
package com.melralor.mooestroaiep.participant;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.course.model.CourseVO;
import com.melralor.mooestroaiep.message.MessageActivity;
import com.melralor.mooestroaiep.message.MessageConstants;
import com.melralor.mooestroaiep.participant.model.ParticipantVO;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

/**
 *
 * Participant detail page.
 *
 */
public class ParticipantDetailFragment extends FragmentMelralor {

    /**
     * The participant object
     */
    public ParticipantVO participant;

    /**
     * The Course object
     */
    public CourseVO courseSelected;

    /**
     * A reference to the action bar
     */
    public static ActionBar mActionBar;

    /**
     * The name of the screen shown for Analytics
     */
    private final static String SCREEN_NAME = "EMAIL DETAIL";

    /**
     *
     *  The content to send to the message activity
     */
    private HashMap<String, Object> contentToLoad = new HashMap<>();

    /**
     * The selected participants
     */
    private HashMap<Integer, ParticipantVO> participants;

    /**
     * Create the participant detail page to show
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
                             Bundle savedInstanceState) {
        View mView = layoutInflater.inflate(R.layout.participant_detail_view_normal_p_style1, viewGroup, false);
        mView.setBackgroundColor(getResources().getColor(R.color.white));

        // Both are read as serializable arguments under the keys that
        // ParticipantListFragment.onItemClick writes.
        participant = (ParticipantVO) getArguments().get("com.melralor.mooestroaiep.key");
        courseSelected = (CourseVO) getArguments().get("course");

        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.participant_detail_title);
        mActionBar.setSubtitle(null);

        ImageView image = (ImageView) mView.findViewById(R.id.participant_full_image);
        // A null or empty full-image URL falls back to the bundled user drawable, which is also
        // the placeholder and error image.
        if (participant.getFullImage() != null && !participant.getFullImage().equals("")) {
            Picasso.with(getActivity()).load(participant.getFullImage()).error(R.drawable.user_image)
                    .placeholder(R.drawable.user_image).into(image);
        } else {
            Picasso.with(getActivity()).load(R.drawable.user_image).error(R.drawable.user_image)
                    .placeholder(R.drawable.user_image).into(image);
        }

        TextView name = (TextView) mView.findViewById(R.id.participant_name);
        name.setText(participant.getName());

        TextView email = (TextView) mView.findViewById(R.id.participant_email);
        email.setText(participant.getEmail());
        email.setOnClickListener(sendEmail);

        TextView profile = (TextView) mView.findViewById(R.id.participant_profile);
        profile.setText(participant.getProfileName());

        TextView lastSeen = (TextView) mView.findViewById(R.id.participant_lastseen);
        lastSeen.setText(participant.getLastSeen());

        Button send = (Button) mView.findViewById(R.id.participant_send_message_btn);
        send.setOnClickListener(loadNewMessageFragment);

        View circle = mView.findViewById(R.id.participant_circle_view);

        // Unlike the list row, this match is case-sensitive and falls back the other way:
        // "userActive.png" is green, "userInactive.png" orange, and anything else red.
        if (participant.getStatusIcon().equals("userActive.png")) {
            circle.setBackgroundResource(R.drawable.circle_green);
        } else if (participant.getStatusIcon().equals("userInactive.png")) {
            circle.setBackgroundResource(R.drawable.circle_orange);
        } else {
            circle.setBackgroundResource(R.drawable.circle_red);
        }

        // This comes after the click listener was attached, because attaching a click listener
        // makes a view clickable; setClickable(false) here then disables the button.
        if (participant.getId().equals("-1")) {
            mView.findViewById(R.id.participant_send_message_btn).setClickable(false);
            mView.findViewById(R.id.participant_send_message_btn).setBackgroundColor(Color.parseColor("#808080"));
        }
        // The recipient map has the same Integer-to-participant shape as the adapter's selection
        // map, with this participant under key 1 as the only entry.
        participants = new HashMap<>();
        participants.put(1, participant);

        return mView;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        // Assigned before super.onCreate so the screen name is already set when the base class's
        // onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstance);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the static field no longer points at the activity's action bar once the view
        // is gone.
        mActionBar = null;
    }

    /**
     * Opens a new message view and sets the selected participant as recipent.
     */
    private View.OnClickListener loadNewMessageFragment = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Intent messageIntent = new Intent(getActivity(), MessageActivity.class);

            // contentToLoad is a field shared by every tap, so each click overwrites the same
            // three keys before the map is sent under the content key, which ParticipantActivity
            // also reads.
            contentToLoad.put("course", (Object) courseSelected);
            contentToLoad.put(ParticipantConstants.KEY_PARTICIPANT, (Object) participants);
            contentToLoad.put("com.melralor.mooestroaiep.type", MessageConstants.TYPE.NEW);
            messageIntent.putExtra("com.melralor.mooestroaiep.content", contentToLoad);

            startActivityForResult(messageIntent, 200);
        }
    };

    /**
     * An OnClickListener to send an email
     */
    private View.OnClickListener sendEmail = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // If participant's email is not "-" or empty
            if (!participant.getEmail().equals("-") && !participant.getEmail().equals("")) {
                String[] addresses = {participant.getEmail()};

                // The bare "mailto:" URI leaves the recipient to EXTRA_EMAIL; an email of "-" or
                // empty skips all of this.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_EMAIL, addresses);

                try {
                    // Shows a chooser to select the mail app to use
                    startActivity(Intent.createChooser(intent, getString(R.string.course_detail_choose_email)));
                } catch (ActivityNotFoundException e) {
                    // Raised when no app can handle the chooser; the user gets a toast instead.
                    Toast.makeText(getActivity(), getString(R.string.course_detail_error_send_email), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
}

/*
 * Hosts the survey screens. On first creation it places a SurveyListFragment in the main
 * container, with the launching intent's extras as its arguments, and while alive it exposes
 * itself through a static context. Its removeModel clears the saved survey and survey-question
 * models.
 */
package com.melralor.mooestroaiep.survey;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.ActivityMelralor;
import com.melralor.mooestroaiep.survey.model.SurveyModel;
import com.melralor.mooestroaiep.survey.model.SurveyQuestionModel;

public class SurveyActivity extends ActivityMelralor {

    /**
     * Static so other classes can reach the running survey activity; onDestroy clears it.
     */
    public static Context context = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        context = this;
        FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		
		Fragment listFragment = new SurveyListFragment();
		listFragment.setArguments(bundle);
		// On recreation the fragment manager restores the earlier fragment, so adding another
		// would stack a duplicate.
		if (savedInstanceState == null) {
			ft.add(R.id.main_container, listFragment);
			ft.commit();
		    // Runs the add now, so the list fragment is attached before onCreate returns.
		    fm.executePendingTransactions();
		}
	}

    @Override
    protected void onDestroy() {
        // Cleared only when it still points here, since a newer instance may already have replaced
        // it.
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }


    @Override
    protected void addToRemove() {
        // Registers this class once in the inherited activities list, skipping duplicates.
        if (!activities.contains(this.getClass())) {
            activities.add(this.getClass());
        }
    }
    
    @Override
    public void removeModel() {
    	SurveyModel.getInstance().removeModel();
        SurveyQuestionModel.getInstance().removeModel();
    }

}

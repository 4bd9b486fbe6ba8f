/*
 * Shows either the certificate list or the certificate program list in main_container, chosen by
 * the TYPE extra, and gives that fragment the same extras the activity was started with. It
 * registers its class in the inherited activities collection and clears CertificateModel from
 * removeModel.
 */
package com.melralor.mooestroaiep.certificate;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.ActivityMelralor;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.certificate.model.CertificateModel;

public class CertificateActivity extends ActivityMelralor{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		Bundle args = getIntent().getExtras();
		
		TYPE type = (TYPE)args.get("com.melralor.mooestroaiep.type");
				
		FragmentMelralor frag;
		// Any other value, null included, opens the program list.
		if(TYPE.CERTIFICATE == type){
			frag = new CertificateListFragment();
		}else{
			frag = new CertificateProgramListFragment();
		}
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		frag.setArguments(args);
		// Added only on first creation; after recreation the fragment manager restores the earlier
		// fragment, and adding again would stack a second one.
		if(savedInstanceState == null){
			ft.add(R.id.main_container, frag);
			ft.commit(); 
			fm.executePendingTransactions();
		}
	}
	
	public enum TYPE {CERTIFICATE,PROGRAMS}

	@Override
	protected void addToRemove() {
		if(!activities.contains(this.getClass()))
			activities.add(this.getClass());
	}
	
	@Override
	public void removeModel() {
		CertificateModel.getInstance().removeModel();
	}
	
}

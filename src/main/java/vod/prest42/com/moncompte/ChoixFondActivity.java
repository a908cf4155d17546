/*
 * Hosts ChoixFondFragment over a Leanback BackgroundManager attached to this window. It gives the
 * fragment two hooks: previewing a background by ID on this window, and asking the application to
 * refresh the backgrounds of all its activities.
 */
package vod.prest42.com.moncompte;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.BackgroundManager;

import vod.prest42.com.R;
import vod.prest42.com.commun.MyApplication;

public class ChoixFondActivity extends FragmentActivity {

	private BackgroundManager backgroundManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choix_fond);			

		backgroundManager = BackgroundManager.getInstance(this);
		backgroundManager.attach(getWindow());			

		// On recreation the fragment manager restores the existing fragment, so a second one is
		// not added.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
			.replace(R.id.container, new ChoixFondFragment()).commit();
		}
	}



	/**
	 * String.valueOf turns 5 into "5" and a null Integer into "null". Any exception is only
	 * printed, so a bad ID does not crash the preview.
	 */
	public void updateDisplayBackground(Integer id) {
		try {
			String cFondID = String.valueOf(id);
			Log.d("ChangeFondApercu", "id : " + cFondID);
			((MyApplication)getApplication()).forceWindowBackground(getWindow(), cFondID);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public void saveFondSelectionApp() {
		MyApplication app = (MyApplication) getApplication();
		app.refreshAllActivitiesBackground();
	}

}

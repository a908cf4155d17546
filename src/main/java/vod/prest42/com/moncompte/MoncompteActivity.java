package vod.prest42.com.moncompte;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.GuidedStepSupportFragment;

import vod.prest42.com.R;

public class MoncompteActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_moncompte);

        // Only on first creation. After a recreation the fragment manager restores the fragment,
        // and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            // Ajoute le Fragment de configuration au conteneur
            GuidedStepSupportFragment.add(getSupportFragmentManager(), new MonCompteFragment(), R.id.moncompte_fragment_container);
        }
    }

    @Override
    public void onBackPressed() {
        // On vérifie si le fragment actuel dans le conteneur est un GuidedStepSupportFragment.
        GuidedStepSupportFragment currentFragment = GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(getSupportFragmentManager());

        // The first guided step closes the whole activity. A pushed password or parental step
        // goes back one step, to the account menu.
        if (currentFragment != null && getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            // Dans le cas du menu "Mon Compte", on ferme l'activité pour revenir à l'accueil.
            finish();
        } else {
            super.onBackPressed();
        }
    }
}

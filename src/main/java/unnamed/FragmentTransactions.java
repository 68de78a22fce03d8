package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dranerex.podcastguru.R;

/** Puts a survey page in place of the one the survey screen shows. */
public final class FragmentTransactions {
    private FragmentTransactions() {
    }

    public static void showFragment(FragmentManager fragmentManager, Fragment fragment, int enterAnimation, int exitAnimation) {
        fragmentManager.beginTransaction()
                .setCustomAnimations(enterAnimation, exitAnimation)
                .replace(R.id.survey_fragment_container, fragment)
                .commit();
    }
}

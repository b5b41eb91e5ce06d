package host;

import androidx.annotation.IdRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import base.BaseFragment;

/** The base of the app's screens (under app.base2.BaseActivity): fragment helpers and the back-key hooks. */
public abstract class HostActivity extends AppCompatActivity {

    /** The first added fragment of this class, or null. */
    public <T extends Fragment> T findFragment(Class<T> cls) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(cls.getName());
        if (cls.isInstance(fragment)) {
            return cls.cast(fragment);
        }
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        return null;
    }

    /** Shows the fragment in the container, on the back stack under its class name. */
    public void replaceFragment(@IdRes int containerId, Fragment fragment) {
        String tag = fragment.getClass().getName();
        getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    public void popFragment() {
        FragmentManager fm = getSupportFragmentManager();
        if (!fm.isStateSaved()) {
            fm.popBackStack();
        }
    }

    /** Whether the screen sets up its toolbar as the action bar. */
    public boolean hasToolbar() {
        return true;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseFragment && fragment.isVisible() && ((BaseFragment) fragment).onBackPressed()) {
                return;
            }
        }
        handleBackPressed();
    }

    /** The back key, when no shown fragment took it: by default {@link #handleBack()}. */
    public void handleBackPressed() {
        handleBack();
    }

    /** What back does on this screen: by default Android's back (pops a fragment, else closes the screen). */
    @SuppressWarnings("deprecation")
    public void handleBack() {
        super.onBackPressed();
    }
}

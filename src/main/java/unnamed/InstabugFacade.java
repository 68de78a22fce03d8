/*
 * Gives one object through which callers read and write SDK settings, passing each call to one of
 * two singletons: SettingsManager for state, config and entries, and SettingsPreferences for
 * elapsed time, timestamp, session token, pending and active flags. Nearly every method fetches
 * the singleton and, when it is null, returns a fixed fallback or does nothing. init should run
 * first, since it also initialises SettingsPreferences with the context.
 */
package unnamed;

import ai.belmetor.library.Feature;
import ai.belmetor.library.OnSdkDismissCallback;
import ai.belmetor.library.internal.video.customencoding.VideoEncoderConfig;

import android.content.Context;
import android.text.Spanned;

import java.util.ArrayList;
import java.util.List;

public class InstabugFacade {

    /**
     * Replaced by init and created lazily by getInstance; both paths give a plain, stateless
     * instance.
     */
    public static InstabugFacade instance;

    /**
     * Creates an instance on first call when init has not run; SettingsPreferences is then not
     * initialised by this path.
     */
    public static InstabugFacade getInstance() {
        if (instance == null) {
            instance = new InstabugFacade();
        }
        return instance;
    }

    /**
     * Always replaces any existing instance, then initialises SettingsPreferences so the
     * preference-backed methods below can find it.
     */
    public static void init(Context context) {
        instance = new InstabugFacade();
        SettingsPreferences.init(context);
    }

    /**
     * Reaches SettingsManager.getInstance directly with no fallback value, unlike the instance
     * getters.
     */
    public static VideoEncoderConfig getEncoderConfig() {
        return SettingsManager.getInstance().getEncoderConfig();
    }

    public static void setEncoderConfig(VideoEncoderConfig videoEncoderConfig) {
        SettingsManager.getInstance().setEncoderConfig(videoEncoderConfig);
    }

    /**
     * Reports DISABLED when no SettingsManager exists.
     */
    public FeatureStatus.State getState() {
        SettingsManager delegate = SettingsManager.getInstance();
        if (delegate == null) {
            return FeatureStatus.State.DISABLED;
        } else {
            return delegate.getState();
        }
    }

    public void setEnabled(boolean enabled) {
        SettingsManager delegate = SettingsManager.getInstance();
        if (delegate != null) {
            delegate.setEnabled(enabled);
        }
    }

    /**
     * Returns a new empty ArrayList each call without a manager, whereas getEntries returns null
     * in the same case.
     */
    public List getItems() {
        SettingsManager delegate = SettingsManager.getInstance();
        if (delegate == null) {
            return new ArrayList<>();
        } else {
            return delegate.getItems();
        }
    }

    /**
     * Elapsed time comes from SettingsPreferences and defaults to 0.
     */
    public long getElapsedTime() {
        SettingsPreferences delegate = SettingsPreferences.getInstance();
        if (delegate == null) {
            return 0L;
        } else {
            return delegate.getElapsedTime();
        }
    }

    public OnSdkDismissCallback getDismissCallback() {
        SettingsManager delegate = SettingsManager.getInstance();
        if (delegate == null) {
            return null;
        } else {
            return delegate.getDismissCallback();
        }
    }

    public String getSessionToken() {
        SettingsPreferences delegate = SettingsPreferences.getInstance();
        if (delegate == null) {
            return null;
        } else {
            return delegate.getSessionToken();
        }
    }

    /**
     * Null, not an empty list, when no manager exists.
     */
    public List getEntries() {
        SettingsManager delegate = SettingsManager.getInstance();
        if (delegate == null) {
            return null;
        } else {
            return delegate.getEntries();
        }
    }

    public long getTimestamp() {
        SettingsPreferences delegate = SettingsPreferences.getInstance();
        if (delegate != null) {
            return delegate.getTimestamp();
        } else {
            return 0L;
        }
    }

    /**
     * Folds the manager's mode into 0, 1 or 2: 0 gives 0, 1 gives 1, and any other value such as 5
     * or -1 gives 2.
     */
    public int getMode() {
        int delegate = SettingsManager.getInstance().getMode();
        switch (delegate) {
            case 0:
                return 0;
            case 1:
                return 1;
            default:
                return 2;
        }
    }

    /**
     * Counts as restricted when no manager exists; otherwise any one of blocked, limited or
     * suspended on the config makes it true.
     */
    public boolean isRestricted() {
        SettingsManager delegate = SettingsManager.getInstance();
        if (delegate == null) {
            return true;
        } else {
            return delegate.getConfig().isBlocked() || delegate.getConfig().isLimited() || delegate.getConfig().isSuspended();
        }
    }

    public boolean isActive() {
        SettingsManager delegate = SettingsManager.getInstance();
        if (delegate == null) {
            return false;
        } else {
            return delegate.isActive();
        }
    }

    public boolean isReady() {
        SettingsManager delegate = SettingsManager.getInstance();
        if (delegate == null) {
            return false;
        } else {
            return delegate.isReady();
        }
    }

    /**
     * Without a manager, isPaused, isStopped, isClosed and isPending report true, while isActive,
     * isReady and isRunning report false.
     */
    public boolean isPaused() {
        SettingsManager delegate = SettingsManager.getInstance();
        if (delegate == null) {
            return true;
        } else {
            return delegate.isPaused();
        }
    }

    public boolean isStopped() {
        SettingsManager delegate = SettingsManager.getInstance();
        if (delegate == null) {
            return true;
        } else {
            return delegate.isStopped();
        }
    }

    /**
     * Pending is read from SettingsPreferences, not SettingsManager.
     */
    public boolean isPending() {
        SettingsPreferences delegate = SettingsPreferences.getInstance();
        if (delegate == null) {
            return true;
        } else {
            return delegate.isPending();
        }
    }

    public boolean isRunning() {
        SettingsManager delegate = SettingsManager.getInstance();
        if (delegate == null) {
            return false;
        } else {
            return delegate.isRunning();
        }
    }

    public boolean isClosed() {
        SettingsManager delegate = SettingsManager.getInstance();
        if (delegate == null) {
            return true;
        } else {
            return delegate.isClosed();
        }
    }

    /**
     * Returns 0 for any name when no manager exists.
     */
    public int getCountOf(String countName) {
        SettingsManager delegate = SettingsManager.getInstance();
        if (delegate != null) {
            return delegate.getCountOf(countName);
        } else {
            return 0;
        }
    }

    /**
     * A fresh default SdkConfig stands in when no manager exists.
     */
    public SdkConfig getConfig() {
        SettingsManager delegate = SettingsManager.getInstance();
        if (delegate == null) {
            return new SdkConfig();
        } else {
            return delegate.getConfig();
        }
    }

    /**
     * Calls the manager without the null check the other setters make.
     */
    public void setMode(int mode) {
        SettingsManager delegate = SettingsManager.getInstance();
        delegate.setMode(mode);
    }

    /**
     * Every setter below does nothing when its singleton is null.
     */
    public void setTimestamp(long timestamp) {
        SettingsPreferences delegate = SettingsPreferences.getInstance();
        if (delegate != null) {
            delegate.setTimestamp(timestamp);
        }
    }

    public void setState(FeatureStatus.State state) {
        SettingsManager delegate = SettingsManager.getInstance();
        if (delegate != null) {
            delegate.setState(state);
        }
    }

    public void setConfig(SdkConfig config) {
        SettingsManager delegate = SettingsManager.getInstance();
        if (delegate != null) {
            delegate.setConfig(config);
        }
    }

    public void setFeatureState(Feature.State state) {
        SettingsManager delegate = SettingsManager.getInstance();
        if (delegate != null) {
            delegate.setFeatureState(state);
        }
    }

    public void setDismissCallback(OnSdkDismissCallback callback) {
        SettingsManager delegate = SettingsManager.getInstance();
        if (delegate != null) {
            delegate.setDismissCallback(callback);
        }
    }

    public void setMessage(Spanned message) {
        SettingsManager delegate = SettingsManager.getInstance();
        if (delegate != null) {
            delegate.setMessage(message);
        }
    }

    public void putInt(String key, int value) {
        SettingsManager delegate = SettingsManager.getInstance();
        if (delegate != null) {
            delegate.putInt(key, value);
        }
    }

    public void putEntry(String key, String value, String extra) {
        SettingsManager delegate = SettingsManager.getInstance();
        if (delegate != null) {
            delegate.putEntry(key, value, extra);
        }
    }

    /**
     * Fetches the manager twice, once for the check and once for the call.
     */
    public void putFlag(String key, boolean flag) {
        if (SettingsManager.getInstance() != null) {
            SettingsManager.getInstance().putFlag(key, flag);
        }
    }

    public void setVisible(boolean visible) {
        SettingsManager delegate = SettingsManager.getInstance();
        if (delegate != null) {
            delegate.setVisible(visible);
        }
    }

    public Spanned getMessage() {
        SettingsManager delegate = SettingsManager.getInstance();
        if (delegate == null) {
            return null;
        } else {
            return delegate.getMessage();
        }
    }

    public void setElapsedTime(long elapsedTime) {
        SettingsPreferences delegate = SettingsPreferences.getInstance();
        if (delegate != null) {
            delegate.setElapsedTime(elapsedTime);
        }
    }

    public void setAllowed(boolean allowed) {
        SettingsManager delegate = SettingsManager.getInstance();
        if (delegate != null) {
            delegate.setAllowed(allowed);
        }
    }

    /**
     * Without a manager no value matches.
     */
    public boolean matches(String pass) {
        SettingsManager delegate = SettingsManager.getInstance();
        if (delegate == null) {
            return false;
        } else {
            return delegate.matches(pass);
        }
    }

    public String getToken() {
        SettingsManager delegate = SettingsManager.getInstance();
        if (delegate != null) {
            return delegate.getToken();
        } else {
            return null;
        }
    }

    public void setSessionToken(String sessionToken) {
        SettingsPreferences delegate = SettingsPreferences.getInstance();
        if (delegate != null) {
            delegate.setSessionToken(sessionToken);
        }
    }

    public void setForced(boolean forced) {
        SettingsManager delegate = SettingsManager.getInstance();
        if (delegate != null) {
            delegate.setForced(forced);
        }
    }

    public String getIdentifier() {
        SettingsManager delegate = SettingsManager.getInstance();
        if (delegate != null) {
            return delegate.getIdentifier();
        } else {
            return null;
        }
    }

    /**
     * Writes the active flag to SettingsPreferences, while isActive reads
     * SettingsManager.isActive.
     */
    public void setActive(boolean isActive) {
        if (SettingsPreferences.getInstance() != null) {
            SettingsPreferences.getInstance().setActive(isActive);
        }
    }

    public String getVersion() {
        SettingsManager delegate = SettingsManager.getInstance();
        if (delegate != null) {
            return delegate.getVersion();
        } else {
            return null;
        }
    }

    public void setLocked(boolean locked) {
        SettingsManager delegate = SettingsManager.getInstance();
        if (delegate != null) {
            delegate.setLocked(locked);
        }
    }

}

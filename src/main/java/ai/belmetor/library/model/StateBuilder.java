/*
 * StateBuilder assembles a State for the library: build() starts from the parent's simplified
 * state, then fills in common user fields, experiments and log items, each read through the
 * parent's getters. Any step that fills log items is wrapped in a HubReportModifier bracket,
 * prepared on the state first and finished afterwards. The fluent with* setters switch each part
 * on or off; every flag starts enabled and the percentage starts at 1.0.
 */
package ai.belmetor.library.model;

import ai.belmetor.library.Feature;
import ai.belmetor.library.FeatureStateProvider;
import ai.belmetor.library.datahub.HubReportModifier;
import ai.belmetor.library.internal.filestore.ExistingDirectorySpanSelector;
import ai.belmetor.library.internal.storage.cache.db.userAttribute.UserAttributesDbHelper;

import android.content.Context;

import unnamed.StateCallback;

public final class StateBuilder extends State.Builder {
    /**
     * Passed to the experiment, console log, user step, user event and profiler getters, and also
     * stored on the state as its build percentage.
     */
    private float percentage = 1.0f;

    private boolean experimentsEnabled = true;

    private boolean instabugLogsEnabled = true;

    private boolean stateLogsEnabled = true;

    private boolean hubDataEnabled = true;

    public StateBuilder(Context context) {
        super(context);
    }

    private void populateCommonStateItems(State state) {
        state
                .setBuildPercentage(percentage)
                .setUserEmail(getUserEmail())
                .setUserName(getUserName())
                .setPushToken(getPushNotificationToken())
                .setTags(getTags())
                .setUserAttributes(UserAttributesDbHelper.getSDKUserAttributes())
                .setCurrentActivity(getCurrentActivity());
    }

    private void populateStateExperiments(State state) {
        if (experimentsEnabled) {
            state.setExperiments(getExperiments(percentage));
        }
    }

    private void populateStateLogItems(State state) {
        if (stateLogsEnabled) {
            state
                    .setConsoleLog(getConsoleLog(percentage))
                    .setUserSteps(getUserSteps(percentage))
                    .setUserData(getUserData())
                    .setUserEvents(getUserEvents(percentage));

            // The feature state is checked on every population, so turning the session profiler on
            // or off affects the next build or rebuild.
            if (FeatureStateProvider.getInstance().getFeatureState("SESSION_PROFILER") == Feature.State.ENABLED) {
                state.setSessionProfilerTimeline(getSessionProfilerTimeline(percentage));
            }
        }
    }

    /**
     * The caller's block runs before the standard log items, and both run inside the same modifier
     * bracket.
     */
    private void populateStateLogs(State state, StateCallback populateLogsBlock) {
        HubReportModifier dataModifier = prepareHubReportModifier(state);

        populateLogsBlock.invoke(state);
        populateStateLogItems(state);

        if (dataModifier != null) {
            dataModifier.finish();
        }
    }

    private HubReportModifier prepareHubReportModifier(State state) {
        // A modifier is created only when both hub data and state logs are on; for example,
        // withStateLogs(false) gives null even if withHubData(true) was set.
        StateBuilder builder = hubDataEnabled && stateLogsEnabled ? this : null;
        if (builder != null) {
            HubReportModifier dataModifier = new HubReportModifier.Builder()
                    .withIBGLogs(instabugLogsEnabled)
                    .buildWithDefaultStores();

            if (dataModifier != null) {
                // Prepared before any log fields are set; the caller must call finish after
                // populating.
                dataModifier.prepare(state, new ExistingDirectorySpanSelector());
                return dataModifier;
            }
        }
        return null;
    }

    public State build() {
        State state = buildSimplifiedState();

        // Preparing before population and finishing after it keeps all filled fields inside the
        // bracket.
        HubReportModifier dataModifier = prepareHubReportModifier(state);

        populateCommonStateItems(state);
        populateStateExperiments(state);
        populateStateLogItems(state);

        if (dataModifier != null) {
            dataModifier.finish();
        }

        return state;
    }

    /**
     * Refreshes only the log items of an existing state; user fields and experiments stay
     * unchanged, and with state logs disabled nothing is done.
     */
    public void rebuildStateLogs(State state) {
        HubReportModifier dataModifier = prepareHubReportModifier(state);

        populateStateLogItems(state);

        if (dataModifier != null) {
            dataModifier.finish();
        }
    }

    @SuppressWarnings("UnusedReturnValue")
    public StateBuilder withExperiments(boolean experimentsEnabled) {
        this.experimentsEnabled = experimentsEnabled;
        return this;
    }

    public StateBuilder withHubData(boolean hubDataEnabled) {
        this.hubDataEnabled = hubDataEnabled;
        return this;
    }

    public StateBuilder withInstabugLogs(boolean instabugLogsEnabled) {
        this.instabugLogsEnabled = instabugLogsEnabled;
        return this;
    }

    public StateBuilder withPercentage(float percentage) {
        this.percentage = percentage;
        return this;
    }

    public StateBuilder withStateLogs(boolean stateLogsEnabled) {
        this.stateLogsEnabled = stateLogsEnabled;
        return this;
    }
}

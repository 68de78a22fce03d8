/*
 * Times the phases of an app launch from activity lifecycle callbacks and labels each launch cold,
 * warm or hot. Each callback reads the started-activity count on the calling thread. It then posts
 * its work through PoolProvider.postOrderedIOTask under the key "CAPTURE_APP_LAUNCH", and that
 * work changes the one shared LaunchState. Created closes APP_CREATION and opens
 * ACTIVITY_CREATION. Started closes that phase and opens ACTIVITY_START. Resumed closes
 * ACTIVITY_START and calls logLaunch, which builds LaunchData and saves it under the current
 * session; when no session exists yet, onSessionCreated saves it later.
 */
package unnamed;

import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.model.common.Session;
import ai.belmetor.library.util.threading.PoolProvider;

import android.app.Activity;

import java.util.Map;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AppLaunchTracker implements AppLaunchCallbacks {
  public static final Companion Companion = new Companion(null);
  /**
   * Gates only the cold-launch log; hot and warm launches are logged whatever its value.
   */
  public final boolean enabled;
  /**
   * Builds the LaunchData in logLaunch; the enabled-per-type check goes through getLaunchFilter
   * instead, which reads Settings from sessionManager.
   */
  public final LaunchDataFactory launchFilter;
  /**
   * Obtained from ServiceLocator.getDeviceSpecs() and changed by every callback, so the phases,
   * flags and pending data of one launch live here between callbacks.
   */
  public final LaunchState launchState;
  /**
   * Resolves the config Settings through SessionManagerProvider on the first getLaunchFilter call.
   */
  public final Lazy sessionManager;
  /**
   * Resolves the internal logger through SessionStoreProvider on first access.
   */
  public final Lazy sessionTracker;

  public AppLaunchTracker(Function0 isFirstLaunch, boolean enabled, LaunchDataFactory launchFilter) {
    this.launchState = ServiceLocator.getDeviceSpecs();
    this.sessionManager = LazyKt.lazy(SessionManagerProvider.INSTANCE);
    this.sessionTracker = LazyKt.lazy(SessionStoreProvider.INSTANCE);
    this.enabled = enabled;
    this.launchFilter = launchFilter;
    // The supplier is invoked once, here, to seed the cold flag; onActivityResumed and
    // onAppStopped later clear it.
    this.launchState.setColdLaunch((Boolean) isFirstLaunch.invoke());
  }

  @Override
  public void onActivityCreated(Activity activity, ClockSource2 clock) {
    // The count is taken before posting, so the task sees the value at callback time rather than
    // whenever the queue runs it.
    final int startedActivityCount = startedActivityCount();
    PoolProvider.postOrderedIOTask(
            "CAPTURE_APP_LAUNCH",
            new Runnable() {
              public void run() {
                // Zero started activities means this activity is being created while nothing is in
                // the foreground, so the phase chain moves on; otherwise the phases are left
                // alone.
                if (startedActivityCount == 0) {
                  // End the APP_CREATION phase and start the ACTIVITY_CREATION phase
                  PhaseTiming previousEntry =
                          (PhaseTiming)
                                  launchState
                                          .getActivityEntries()
                                          .get(AppStartPhase.APP_CREATION);
                  // Null when APP_CREATION was never recorded; then only the new phase is opened.
                  if (previousEntry != null) {
                    previousEntry.setEndTime(clock.getElapsedTime());
                  }
                  Map entries = AppLaunchTracker.this.launchState.getActivityEntries();
                  // The new phase gets a wall-clock timestamp and an elapsed start time, and its
                  // end time stays 0 until onActivityStarted closes it.
                  entries.put(
                          AppStartPhase.ACTIVITY_CREATION,
                          new PhaseTiming(
                                  clock.getTimestamp(),
                                  clock.getElapsedTime(),
                                  0L,
                                  activity.getClass().getName(),
                                  4,
                                  null));
                  // Clears the previous label so the coming resume classifies this launch afresh.
                  AppLaunchTracker.this.launchState.setLaunchType(null);
                }
                // Runs for every created activity, whatever the count.
                AppLaunchTracker.this.launchState.setStarted(false);
              }
            });
  }

  @Override
  public void onActivityStarted(Activity activity, ClockSource2 clock) {
    final int startedActivityCount = startedActivityCount();
    PoolProvider.postOrderedIOTask(
            "CAPTURE_APP_LAUNCH",
            new Runnable() {
              public void run() {
                // A count of exactly 1 marks the first started activity of a foreground period;
                // for example, a second activity opened on top sees 2 and changes no phase.
                boolean isFirstActivityStarted = startedActivityCount == 1;
                AppLaunchTracker.this.launchState.setFirstActivityStarted(isFirstActivityStarted);
                // On a first start the resumed flag is forced false, so the next onActivityResumed
                // counts as a new launch; otherwise it keeps its value.
                AppLaunchTracker.this.launchState.setResumed(
                        AppLaunchTracker.this.launchState.isResumed() && !isFirstActivityStarted);

                if (isFirstActivityStarted) {
                  // End the ACTIVITY_CREATION phase and start the ACTIVITY_START phase
                  PhaseTiming previousEntry =
                          (PhaseTiming)
                                  launchState
                                          .getActivityEntries()
                                          .get(AppStartPhase.ACTIVITY_CREATION);
                  if (previousEntry != null) {
                    previousEntry.setEndTime(clock.getElapsedTime());
                  }
                  Map entries = AppLaunchTracker.this.launchState.getActivityEntries();
                  entries.put(
                          AppStartPhase.ACTIVITY_START,
                          new PhaseTiming(
                                  clock.getTimestamp(),
                                  clock.getElapsedTime(),
                                  0L,
                                  activity.getClass().getName(),
                                  4,
                                  null));
                  AppLaunchTracker.this.launchState.setLaunchType(null);
                }
              }
            });
  }

  @Override
  public void onActivityResumed(final Activity activity, final ClockSource2 clock) {
    PoolProvider.postOrderedIOTask(
            "CAPTURE_APP_LAUNCH",
            new Runnable() {
              public void run() {
                LaunchState state = AppLaunchTracker.this.launchState;
                String className = activity.getClass().getName();
                // On a first start, ACTIVITY_START is closed and the launch is labelled. It is
                // cold when isColdStart holds, and that label is logged only if enabled. It is hot
                // when isWarmStart holds and the app is not resumed, and warm when neither flag
                // holds.
                if (state.isFirstStart()) {
                  PhaseTiming previousEntry =
                          (PhaseTiming) state.getActivityEntries().get(AppStartPhase.ACTIVITY_START);
                  if (previousEntry != null) {
                    previousEntry.setEndTime(clock.getElapsedTime());
                  }

                  state.setStartTime(clock.getTimestamp());

                  if (state.isColdStart()) {
                    if (enabled) {
                      logLaunch(className, "cold");
                    }
                  } else if (state.isWarmStart() && !state.isResumed()) {
                    logLaunch(className, "hot");
                  } else if (!state.isWarmStart() && !state.isResumed()) {
                    logLaunch(className, "warm");
                  }
                } else if (state.isWarmStart() && !state.isResumed()) {
                  PhaseTiming previousEntry =
                          (PhaseTiming) state.getActivityEntries().get(AppStartPhase.ACTIVITY_START);
                  if (previousEntry != null) {
                    previousEntry.setEndTime(clock.getElapsedTime());
                  }
                  state.setStartTime(clock.getTimestamp());
                  logLaunch(className, "hot");
                }

                // update states:
                state.setWarmStart(false);
                // These flags are reset after every resume, so later resumes in the same
                // foreground period log nothing until a first start clears resumed again.
                state.setColdLaunch(false);
                state.setStarted(true);
                state.setResumed(true);
              }
            });
  }

  @Override
  public void onAppStopped() {
    final int startedActivityCount = startedActivityCount();
    PoolProvider.postOrderedIOTask(
            "CAPTURE_APP_LAUNCH",
            new Runnable() {
              public void run() {
                // Only a stop that leaves no started activity clears the cold flag, so the next
                // return to the foreground is not labelled cold.
                if (startedActivityCount == 0) {
                  launchState.setColdLaunch(false);
                }
              }
            });
  }

  @Override
  public void onSessionCreated(final Session session) {
    PoolProvider.postOrderedIOTask(
            "CAPTURE_APP_LAUNCH",
            new Runnable() {
              public void run() {
                LaunchData launchData =
                        AppLaunchTracker.this.launchState.getLaunchData();
                // Data is still pending here only when logLaunch ran with no current session; it
                // is now saved under the new session's id.
                if (launchData != null) {
                  persistSessionState(session.getId(), launchData);
                }
              }
            });
  }

  /**
   * Saves through the rate limiter, then drops the pending data so onSessionCreated cannot save it
   * a second time.
   */
  public final void persistSessionState(String sessionId, LaunchData launchData) {
    ServiceLocator.getRateLimiter().persistState(sessionId, launchData);

    this.clearPendingLaunch();
  }

  public final void logLaunch(String screen, String type) {
    // The type is recorded even when the settings disable it for this type.
    launchState.setLaunchType(type);

    if (this.getLaunchFilter().isEnabledFor(type)) {
      LaunchDataFactory launchFilter = this.launchFilter;
      LaunchState launchState = this.launchState;
      LaunchData launchData = launchFilter.createLaunchData(screen, type, launchState);
      // A null result means the factory built nothing; no data is stored or saved.
      if (launchData == null) {
        return;
      }
      this.launchState.setLaunchData(launchData);
      // With no current session the data stays in launchState until onSessionCreated supplies an
      // id.
      String currentSessionId = this.currentSessionId();
      if (currentSessionId != null) {
        this.persistSessionState(currentSessionId, launchData);
      }
    }
  }

  public final void clearPendingLaunch() {
    this.launchState.setLaunchData(null);
  }

  public final Settings getLaunchFilter() {
    return (Settings) this.sessionManager.getValue();
  }

  /**
   * Returns null when the processor factory has no current session.
   */
  public final String currentSessionId() {
    SessionProcessorFactory processorFactory = ServiceLocator.getProcessorFactory();
    Session currentSession = processorFactory.getCurrentSession();
    if (currentSession != null) {
      return currentSession.getId();
    }
    return null;
  }

  public final int startedActivityCount() {
    // Read on the callback thread by each lifecycle method before it posts its task.
    return InstabugCore.getStartedActivitiesCount();
  }

  public static final class Companion {
    public Companion() {}

    public Companion(DefaultConstructorMarker defaultConstructorMarker) {
      this();
    }
  }
}

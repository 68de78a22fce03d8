/*
 * Defines the core SDK events that travel through IBGCoreEventPublisher and
 * IBGCoreEventSubscriber. Each event carries a type string set through the private base
 * constructor. Events without data are singletons reached through INSTANCE, while the
 * screen-change, fetched-features, repro-state, V3 session start and foreground-start events carry
 * data and are built per use. The grouped events Session, Features, V3Session and User give every
 * subclass the same type, so subscribers must check the concrete class, not only getType, to tell
 * those events apart.
 */
package ai.belmetor.library.core.eventbus.coreeventbus;

import java.util.Map;

import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class IBGSdkCoreEvent {
    /**
     * A category key rather than a unique id: grouped subclasses reuse one value, for example both
     * session events report "session".
     */
    private final String type;

    private IBGSdkCoreEvent(String type) {
        this.type = type;
    }

    public final String getType() {
        return this.type;
    }

    /**
     * Built from the simple class name, not the type, for example
     * "BelmetorSdkCoreEvent.SessionStarted".
     */
    public String toString() {
        // Uses the runtime class, so a grouped event such as User.LoggedIn reports LoggedIn, not
        // its group name.
        return "BelmetorSdkCoreEvent." + Reflection.getOrCreateKotlinClass(getClass()).getSimpleName();
    }

    /**
     * Public route to the private constructor; the marker argument is ignored, and the subclasses
     * here pass null.
     */
    public IBGSdkCoreEvent(String type, DefaultConstructorMarker defaultConstructorMarker) {
        this(type);
    }

    public static final class NetworkActivated extends IBGSdkCoreEvent {
        /**
         * Stateless events hold a single instance behind a private constructor, so subscribers can
         * compare them against INSTANCE by identity.
         */
        public static final NetworkActivated INSTANCE = new NetworkActivated();

        private NetworkActivated() {
            super("network", null);
        }
    }

    public static final class AppTokenChanged extends IBGSdkCoreEvent {
        public static final AppTokenChanged INSTANCE = new AppTokenChanged();

        private AppTokenChanged() {
            super("app_token", null);
        }
    }

    public static final class SdkVersionChanged extends IBGSdkCoreEvent {
        public static final SdkVersionChanged INSTANCE = new SdkVersionChanged();

        private SdkVersionChanged() {
            super("sdk_version", null);
        }
    }

    public static final class OSVersionChanged extends IBGSdkCoreEvent {
        public static final OSVersionChanged INSTANCE = new OSVersionChanged();

        private OSVersionChanged() {
            super("os_version", null);
        }
    }

    public static final class EncryptionStateChanged extends IBGSdkCoreEvent {
        public static final EncryptionStateChanged INSTANCE = new EncryptionStateChanged();

        private EncryptionStateChanged() {
            super("encryption_state", null);
        }
    }

    public static final class CacheDumped extends IBGSdkCoreEvent {
        public static final CacheDumped INSTANCE = new CacheDumped();

        private CacheDumped() {
            super("cache_dump", null);
        }
    }

    public static final class CrossPlatformCrashed extends IBGSdkCoreEvent {
        public static final CrossPlatformCrashed INSTANCE = new CrossPlatformCrashed();

        private CrossPlatformCrashed() {
            super("cross_platform_crashed", null);
        }
    }

    public static final class CrossPlatformScreenChanged extends IBGSdkCoreEvent {
        /**
         * Both values are stored as given; uiTraceId is a boxed Long and may be null.
         */
        private final String screenName;
        private final Long uiTraceId;

        /**
         * Built per event, unlike the singletons, so each post carries its own screen name and
         * trace id.
         */
        public CrossPlatformScreenChanged(String screenName, Long uiTraceId) {
            super("cross_platform_state_screen_changed", null);
            this.screenName = screenName;
            this.uiTraceId = uiTraceId;
        }

        public final String getScreenName() {
            return this.screenName;
        }

        public final Long getUiTraceId() {
            return this.uiTraceId;
        }
    }

    public static final class ForegroundAvailable extends IBGSdkCoreEvent {
        public static final ForegroundAvailable INSTANCE = new ForegroundAvailable();

        private ForegroundAvailable() {
            super("foreground_status", null);
        }
    }

    public static final class OverAirVersionChanged extends IBGSdkCoreEvent {
        public static final OverAirVersionChanged INSTANCE = new OverAirVersionChanged();

        private OverAirVersionChanged() {
            super("overair_version", null);
        }
    }

    public static final class FeaturesFetched extends IBGSdkCoreEvent {
        /**
         * The raw response text is stored as given; nothing in this class parses it.
         */
        private final String response;

        public FeaturesFetched(String response) {
            // This type is in camel case, unlike the snake-case type strings of the other events.
            super("featuresFetched", null);
            this.response = response;
        }

        public final String getResponse() {
            return this.response;
        }
    }

    /**
     * This is separate from WebViewMonitoringState below, which has its own type string.
     */
    public static final class WebViewsSDKConfigurationChanged extends IBGSdkCoreEvent {
        public static final WebViewsSDKConfigurationChanged INSTANCE = new WebViewsSDKConfigurationChanged();

        private WebViewsSDKConfigurationChanged() {
            super("web_views_configuration_changed", null);
        }
    }

    public static final class ReproState extends IBGSdkCoreEvent {
        /**
         * Kept by reference, so later changes the caller makes to the map are visible through
         * getModesMap.
         */
        private final Map<Integer, Integer> modesMap;

        public ReproState(Map<Integer, Integer> map) {
            super("repro_state", null);
            this.modesMap = map;
        }

        public final Map<Integer, Integer> getModesMap() {
            return this.modesMap;
        }
    }

    /**
     * Groups session lifecycle events; SessionStarted and SessionFinished both report type
     * "session", so only the subclass shows which one happened.
     */
    public static abstract class Session extends IBGSdkCoreEvent {
        /**
         * The marker overload lets nested subclasses reach the private no-argument constructor,
         * which fixes the group's type string.
         */
        public Session(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public static final class SessionStarted extends Session {
            public static final SessionStarted INSTANCE = new SessionStarted();

            private SessionStarted() {
                super(null);
            }
        }

        public static final class SessionFinished extends Session {
            public static final SessionFinished INSTANCE = new SessionFinished();

            private SessionFinished() {
                super(null);
            }
        }

        private Session() {
            super("session", null);
        }
    }

    /**
     * Features.Updated and Features.Fetched share the type "features". FeaturesFetched above is a
     * separate event with its own type and a response payload.
     */
    public static abstract class Features extends IBGSdkCoreEvent {
        public Features(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public static final class Updated extends Features {
            public static final Updated INSTANCE = new Updated();

            private Updated() {
                super(null);
            }
        }

        public static final class Fetched extends Features {
            public static final Fetched INSTANCE = new Fetched();

            private Fetched() {
                super(null);
            }
        }

        private Features() {
            super("features", null);
        }
    }

    public static final class WebViewMonitoringState extends IBGSdkCoreEvent {
        public static final WebViewMonitoringState INSTANCE = new WebViewMonitoringState();

        private WebViewMonitoringState() {
            super("web_view_monitoring_state", null);
        }
    }

    /**
     * V3Session events share the type "v3_session". The started, finished and
     * started-in-foreground events differ only by class and payload.
     */
    public static abstract class V3Session extends IBGSdkCoreEvent {
        public V3Session(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public static final class V3SessionFinished extends V3Session {
            public static final V3SessionFinished INSTANCE = new V3SessionFinished();

            private V3SessionFinished() {
                super(null);
            }
        }

        public static final class V3SessionStarted extends V3Session {
            /**
             * The session given at construction, returned unchanged by getSession.
             */
            private final ai.belmetor.library.model.common.Session session;

            public V3SessionStarted(ai.belmetor.library.model.common.Session session) {
                super(null);
                this.session = session;
            }

            public final ai.belmetor.library.model.common.Session getSession() {
                return this.session;
            }
        }

        /**
         * Carries the start time, uuid and partial id of a session begun in the foreground; it is
         * built per event and is not a singleton.
         */
        public static final class V3StartedInForeground extends V3Session {
            private final int partialId;
            private final long startTime;
            private final String uuid;

            /**
             * Private, so outside code builds this event through the marker overload below.
             */
            private V3StartedInForeground(long startTime, String uuid, int partialId) {
                super(null);
                this.startTime = startTime;
                this.uuid = uuid;
                this.partialId = partialId;
            }

            /**
             * Returns the stored partialId as a plain int.
             */
            public final int getPartialId_pVg5ArA() {
                return this.partialId;
            }

            public final long getStartTime() {
                return this.startTime;
            }

            public final String getUuid() {
                return this.uuid;
            }

            /**
             * Delegates with the arguments in the same order as the private constructor; the
             * marker is ignored.
             */
            public V3StartedInForeground(long startTime, String uuid, int partialId, DefaultConstructorMarker defaultConstructorMarker) {
                this(startTime, uuid, partialId);
            }
        }

        private V3Session() {
            super("v3_session", null);
        }
    }

    /**
     * User events share the type "user"; LoggedIn and LoggedOut are told apart only by class.
     */
    public static abstract class User extends IBGSdkCoreEvent {
        public User(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public static final class LoggedIn extends User {
            public static final LoggedIn INSTANCE = new LoggedIn();

            private LoggedIn() {
                super(null);
            }
        }

        public static final class LoggedOut extends User {
            public static final LoggedOut INSTANCE = new LoggedOut();

            private LoggedOut() {
                super(null);
            }
        }

        private User() {
            super("user", null);
        }
    }
}

/*
 * Generates synthetic events and pushes them to an EventSink in fixed-size bursts from a repeating
 * scheduled task. start schedules ticks at periodMs and stop cancels them; in between, the
 * lifecycle callbacks set the tick period to periodMs in the foreground and bgPeriodMs in the
 * background, and recreate the task only when the period changes. Each tick calls emitBurst, which
 * builds burstSize events whose kind cycles through five nested event classes and whose sequence
 * numbers come from one shared counter. It submits each event and logs failures without stopping
 * the burst, and each event writes its own fields through an Android JsonWriter.
 */
package unnamed;

import kotlin.TuplesKt;
import kotlin.Result;
import android.util.JsonWriter;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Submits bursts of synthetic events on a schedule whose period switches between
 * {@code periodMs} and {@code bgPeriodMs}.
 */
public final class FakeDataGenerator implements AppLifecycleListener {
    public static final Companion companion = new Companion(null);
    public final EventSink eventSink;
    public final LogSink2 logger;
    public final Clock2 clock;
    public final Scheduler2 scheduler;
    public final int burstSize;
    public final long periodMs;
    public final long bgPeriodMs;
    public final boolean extendedMode;

    /**
     * Shared across all bursts, so sequence numbers keep rising from one burst to the next instead
     * of restarting at 0; each getAndIncrement hands out a distinct value.
     */
    public final AtomicLong eventCounter = new AtomicLong(0);
    public final Random random = new Random();
    /**
     * Handle of the current repeating task, or null when nothing is scheduled; stop clears it and
     * scheduleTicks replaces it.
     */
    public ScheduledTask task;
    /**
     * Period of the current task, with 0 meaning no task; rescheduleIfChanged compares against it
     * to skip redundant rescheduling.
     */
    public long scheduledPeriod;
    /**
     * Set by start and cleared by stop; while false, lifecycle callbacks leave the schedule alone.
     */
    public boolean running;

    public FakeDataGenerator(EventSink eventSink, LogSink2 logger, Clock2 clock, Scheduler2 scheduler,
            int burstSize, long periodMs, long bgPeriodMs, boolean extendedMode) {
        this.eventSink = eventSink;
        this.logger = logger;
        this.clock = clock;
        this.scheduler = scheduler;
        this.burstSize = burstSize;
        this.periodMs = periodMs;
        this.bgPeriodMs = bgPeriodMs;
        this.extendedMode = extendedMode;
    }

    /**
     * Static entry point captured by the scheduled lambda; each tick runs one full burst on the
     * scheduler's thread without taking the instance lock.
     */
    public static final void triggerBurst(FakeDataGenerator generator) {
        generator.emitBurst();
    }

    /**
     * Positions 0 to burstSize-1 choose the event kind, while the counter supplies the sequence. A
     * throw from eventSink.accept, including an Error since Throwable is caught, is wrapped as a
     * Kotlin Result failure and logged as a warning, and the loop moves on, so one bad submit does
     * not drop the rest of the burst. A burstSize of 0 or less emits nothing.
     */
    public void emitBurst() {
        for (int i = 0; i < burstSize; i++) {
            Object result;
            // The counter advances before submission, so a failed submit still uses up its
            // sequence number.
            Event2 event = createEvent(i, eventCounter.getAndIncrement());
            try {
                eventSink.accept(event);
                result = Unit.INSTANCE;
            } catch (Throwable throwable) {
                result = ResultKt.createFailure(throwable);
            }
            // Unwraps the failure's exception; on success the result is Unit and this yields null.
            Throwable exceptionOrNull = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
            if (exceptionOrNull != null) {
                Log2.warn(logger, "LCQ-Core", "hub", "fake submit failed: " + exceptionOrNull.getMessage());
            }
        }
    }

    /**
     * With burstSize 7, for example, indices 0 through 6 produce console log, internal log,
     * navigation, interaction, lifecycle, console log and internal log events. Every event gets a
     * fresh timestamp from the clock and its own identifier.
     */
    public Event2 createEvent(int index, long sequence) {
        long timestamp = clock.now();
        String identifier = createSessionId(timestamp);
        // Only navigation, interaction and lifecycle events take this priority; the two log event
        // kinds always report 1.
        int priority = this.extendedMode ? 3 : 1;
        switch (index % 5) {
            case 0:
                return new ConsoleLogEvent(sequence, identifier);
            case 1:
                return new InternalLogEvent(sequence, identifier);
            case 2:
                return new NavigationEvent(sequence, identifier, timestamp, priority);
            case 3:
                return new InteractionEvent(sequence, identifier, timestamp, priority);
            default:
                return new LifecycleEvent(sequence, identifier, timestamp, priority);
        }
    }

    /**
     * Builds a 24-character hex identifier: the timestamp zero-padded to 16 digits followed by a
     * random int as 8 digits, where a negative int prints in two's complement, for example -1 as
     * ffffffff. Locale.ROOT keeps the formatting independent of the device locale. The random part
     * makes it unlikely that events created at the same clock value share an identifier.
     */
    public String createSessionId(long timestamp) {
        return String.format(Locale.ROOT, "%016x%08x", Arrays.copyOf(new Object[]{Long.valueOf(timestamp), Integer.valueOf(random.nextInt())}, 2));
    }

    /**
     * Sets running before scheduling so that later lifecycle callbacks can reschedule. It always
     * starts at periodMs and replaces any existing task.
     */
    public synchronized void start() {
        this.running = true;
        scheduleTicks(this.periodMs);
        Log2.info(logger, "LCQ-Core", "hub", "FakeDataGenerator started (burstSize=" + burstSize + ", periodMs=" + this.periodMs + ", bgPeriodMs=" + this.bgPeriodMs + ")");
    }

    /**
     * Zeroing scheduledPeriod keeps it consistent with having no task. Until start runs again,
     * rescheduleIfChanged does nothing because running is false.
     */
    public synchronized void stop() {
        this.running = false;
        ScheduledTask scheduledTask = this.task;
        if (scheduledTask != null) {
            scheduledTask.cancel();
        }
        this.task = null;
        this.scheduledPeriod = 0L;
        Log2.info(logger, "LCQ-Core", "hub", "FakeDataGenerator stopped");
    }

    @Override
    public void onScreenOff(long timestamp) {
    }

    @Override
    public void onForeground(long timestamp) {
        rescheduleIfChanged(this.periodMs);
    }

    @Override
    public void onBackground(long timestamp) {
        // Called on every move to the background. Repeated calls with the same period change
        // nothing, so the timer is not recreated and its next tick is not pushed back.
        rescheduleIfChanged(this.bgPeriodMs);
    }

    /**
     * Synchronized so that the running check, the comparison and the task swap form one step
     * relative to start and stop. With periodMs 1000 and bgPeriodMs 5000, each foreground or
     * background change swaps the task, while equal periods never recreate it. A bgPeriodMs of 0
     * cancels ticks in the background, and the next foreground call restores them because 1000
     * differs from 0.
     */
    public synchronized void rescheduleIfChanged(long newPeriod) {
        if (this.running && newPeriod != this.scheduledPeriod) {
            scheduleTicks(newPeriod);
        }
    }

    /**
     * Cancels the previous task before storing a new one, so this method never leaves two of its
     * tasks scheduled. A period of 0 or less leaves no task and records 0. Its callers in this
     * class hold the instance lock while it swaps task and scheduledPeriod. The same period is
     * passed for both timing arguments of the scheduler.
     */
    public void scheduleTicks(long period) {
        ScheduledTask scheduledTask = this.task;
        if (scheduledTask != null) {
            scheduledTask.cancel();
        }
        if (period <= 0) {
            this.task = null;
            this.scheduledPeriod = 0L;
        } else {
            this.scheduledPeriod = period;
            FakeDataGenerator generator = this;
            this.task = this.scheduler.schedule(period, period, () -> triggerBurst(generator));
        }
    }

    /**
     * Empty holder with no members; the constructor taking a DefaultConstructorMarker just
     * delegates to the no-argument one.
     */
    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public static final class ConsoleLogEvent implements Event2 {
        public static final Companion companion = new Companion(null);
        /**
         * Log level is picked by sequence modulo 5, so sequence 7 gives INFO; sequences start at 0
         * and only increase, so the index stays in range.
         */
        public static final String[] LEVEL_NAMES = {"VERBOSE", "DEBUG", "INFO", "WARN", "ERROR"};
        public final long sequence;
        public final String identifier;
        public final String type;
        public final int priority;

        public ConsoleLogEvent(long sequence, String identifier) {
            this.sequence = sequence;
            this.identifier = identifier;
            this.type = "CONSOLE_LOG";
            this.priority = 1;
        }

        public static final class Companion {
            public Companion() {
            }

            public Companion(DefaultConstructorMarker marker) {
                this();
            }
        }

        @Override
        public EventMetadata getMetadata() {
            // Every synthetic event kind returns null metadata.
            return null;
        }

        @Override
        public String getType() {
            return this.type;
        }

        @Override
        public void writeJson(JsonWriter writer, int position) throws IOException {
            writer.name("identifier").value(this.identifier);
            // The message embeds the sequence, for example "Synthetic log #7".
            writer.name("message").value("Synthetic log #" + this.sequence);
            writer.name("log_level").value(LEVEL_NAMES[(int) (this.sequence % LEVEL_NAMES.length)]);
        }

        @Override
        public int getPriority() {
            return this.priority;
        }
    }

    /**
     * Interaction event with a parent identifier derived from the sequence, and screen, gesture
     * and source names chosen by sequence modulo each array length; its priority comes from
     * extendedMode through createEvent.
     */
    public static final class InteractionEvent implements Event2 {
        public static final Companion companion = new Companion(null);
        public static final String[] SCREEN_NAMES = {"HomeScreen", "DetailScreen", "SettingsScreen", "ProfileScreen"};
        public static final String[] INTERACTIONS = {"tap", "scroll", "swipe", "long_press"};
        public static final String[] SOURCES = {"native", "webview"};
        public final long sequence;
        public final String identifier;
        public final long timestamp;
        public final int priority;
        public final String type;

        public InteractionEvent(long sequence, String identifier, long timestamp, int priority) {
            this.sequence = sequence;
            this.identifier = identifier;
            this.timestamp = timestamp;
            this.priority = priority;
            this.type = "INTERACTION";
        }

        public static final class Companion {
            public Companion() {
            }

            public Companion(DefaultConstructorMarker marker) {
                this();
            }
        }

        @Override
        public EventMetadata getMetadata() {
            return null;
        }

        @Override
        public String getType() {
            return this.type;
        }

        @Override
        public void writeJson(JsonWriter writer, int position) throws IOException {
            // Sequence times 1000, printed as 24 hex digits: sequence 3 gives 3000, which is
            // 000000000000000000000bb8.
            String parentId = String.format(Locale.ROOT, "%024x", Arrays.copyOf(new Object[]{Long.valueOf(this.sequence * 1000)}, 1));
            writer.name("identifier").value(this.identifier);
            writer.name("parent_identifier").value(parentId);
            // For sequence 5, 5 mod 4 gives DetailScreen and scroll, and 5 mod 2 gives webview.
            writer.name("screen_name").value(SCREEN_NAMES[(int) (this.sequence % SCREEN_NAMES.length)]);
            writer.name("interaction").value(INTERACTIONS[(int) (this.sequence % INTERACTIONS.length)]);
            writer.name("source").value(SOURCES[(int) (this.sequence % SOURCES.length)]);
            writer.name("timestamp").value(this.timestamp);
        }

        @Override
        public int getPriority() {
            return this.priority;
        }
    }

    public static final class LifecycleEvent implements Event2 {
        public static final Companion companion = new Companion(null);
        public static final String[] SCREEN_NAMES = {"HomeScreen", "DetailScreen", "SettingsScreen", "ProfileScreen"};
        /**
         * Pairs of scope and phase, chosen by sequence modulo 4 and split with component1 and
         * component2 in writeJson.
         */
        public static final Pair[] LIFECYCLE_EVENTS = {TuplesKt.to("app", "became_active"), TuplesKt.to("app", "background"), TuplesKt.to("scene", "activated"), TuplesKt.to("scene", "disconnected")};
        public final long sequence;
        public final String identifier;
        public final long timestamp;
        public final int priority;
        public final String type;

        public LifecycleEvent(long sequence, String identifier, long timestamp, int priority) {
            this.sequence = sequence;
            this.identifier = identifier;
            this.timestamp = timestamp;
            this.priority = priority;
            this.type = "LIFECYCLE";
        }

        public static final class Companion {
            public Companion() {
            }

            public Companion(DefaultConstructorMarker marker) {
                this();
            }
        }

        @Override
        public EventMetadata getMetadata() {
            return null;
        }

        @Override
        public String getType() {
            return this.type;
        }

        @Override
        public void writeJson(JsonWriter writer, int position) throws IOException {
            String parentId = String.format(Locale.ROOT, "%024x", Arrays.copyOf(new Object[]{Long.valueOf(this.sequence * 1000)}, 1));
            // Sequence 6 selects index 2, which gives scope "scene", phase "activated" and, from
            // the screen array, SettingsScreen.
            Pair pair = LIFECYCLE_EVENTS[(int) (this.sequence % LIFECYCLE_EVENTS.length)];
            String scope = (String) pair.component1();
            String phase = (String) pair.component2();
            writer.name("identifier").value(this.identifier);
            writer.name("parent_identifier").value(parentId);
            writer.name("screen_name").value(SCREEN_NAMES[(int) (this.sequence % SCREEN_NAMES.length)]);
            writer.name("scope").value(scope);
            writer.name("phase").value(phase);
            writer.name("timestamp").value(this.timestamp);
        }

        @Override
        public int getPriority() {
            return this.priority;
        }
    }

    /**
     * Has the same fields and JSON output as ConsoleLogEvent; only the type string differs.
     */
    public static final class InternalLogEvent implements Event2 {
        public static final Companion companion = new Companion(null);
        public static final String[] LEVEL_NAMES = {"VERBOSE", "DEBUG", "INFO", "WARN", "ERROR"};
        public final long sequence;
        public final String identifier;
        public final String type;
        public final int priority;

        public InternalLogEvent(long sequence, String identifier) {
            this.sequence = sequence;
            this.identifier = identifier;
            this.type = "BELMETOR_LOG";
            this.priority = 1;
        }

        public static final class Companion {
            public Companion() {
            }

            public Companion(DefaultConstructorMarker marker) {
                this();
            }
        }

        @Override
        public EventMetadata getMetadata() {
            return null;
        }

        @Override
        public String getType() {
            return this.type;
        }

        @Override
        public void writeJson(JsonWriter writer, int position) throws IOException {
            writer.name("identifier").value(this.identifier);
            writer.name("message").value("Synthetic log #" + this.sequence);
            writer.name("log_level").value(LEVEL_NAMES[(int) (this.sequence % LEVEL_NAMES.length)]);
        }

        @Override
        public int getPriority() {
            return this.priority;
        }
    }

    /**
     * Navigation event whose screenshot name is its identifier plus ".png", with screen,
     * orientation and source chosen by sequence modulo each array length.
     */
    public static final class NavigationEvent implements Event2 {
        public static final Companion companion = new Companion(null);
        public static final String[] SCREEN_NAMES = {"HomeScreen", "DetailScreen", "SettingsScreen", "ProfileScreen"};
        public static final String[] ORIENTATIONS = {"portrait", "landscape"};
        public static final String[] SOURCES = {"native", "webview"};
        public final long sequence;
        public final String identifier;
        public final long timestamp;
        public final int priority;
        public final String type;

        public NavigationEvent(long sequence, String identifier, long timestamp, int priority) {
            this.sequence = sequence;
            this.identifier = identifier;
            this.timestamp = timestamp;
            this.priority = priority;
            this.type = "NAVIGATION";
        }

        public static final class Companion {
            public Companion() {
            }

            public Companion(DefaultConstructorMarker marker) {
                this();
            }
        }

        @Override
        public EventMetadata getMetadata() {
            return null;
        }

        @Override
        public String getType() {
            return this.type;
        }

        @Override
        public void writeJson(JsonWriter writer, int position) throws IOException {
            writer.name("identifier").value(this.identifier);
            writer.name("screen_name").value(SCREEN_NAMES[(int) (this.sequence % SCREEN_NAMES.length)]);
            // Orientation alternates with the sequence: even sequences are portrait, odd ones
            // landscape.
            writer.name("orientation").value(ORIENTATIONS[(int) (this.sequence % ORIENTATIONS.length)]);
            writer.name("screenshot_identifier").value(this.identifier + ".png");
            writer.name("source").value(SOURCES[(int) (this.sequence % SOURCES.length)]);
            writer.name("timestamp").value(this.timestamp);
        }

        @Override
        public int getPriority() {
            return this.priority;
        }
    }
}

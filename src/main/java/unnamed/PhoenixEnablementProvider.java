/*
 * Decides whether this app is sampled in for a remotely controlled feature and records the answer
 * as whether cacheFile exists. syncArchResolution runs refreshEnablement, which fetches a JSON
 * body holding an enabled fraction, compares it with a random rate persisted in sampleFile, and
 * creates or deletes cacheFile. It does this at most once every three minutes. The fetcher, clock
 * and random source can be injected. Every failure along the path either returns early or is
 * logged, and none is thrown to the caller.
 */
package unnamed;

import kotlin.TuplesKt;
import kotlin.Result;
import android.util.Log;

import java.io.File;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.functions.Function2;

public final class PhoenixEnablementProvider implements ArchResolver {
  public static final Companion Companion = new Companion(null);
  /**
   * Clock reading of the last successful fetch and parse. It is null until then, which lets the
   * first refresh go straight to the network, and it is volatile so a value written on one thread
   * is seen by a caller on another.
   */
  public volatile Long cachedFetchTime;
  public final String baseUrl;
  public final String applicationToken;
  public final String sdkVersion;
  public final String osName;
  public final File cacheFile;
  public final File sampleFile;
  public final Random random;
  /**
   * Takes a URL and a header map and returns the response body or null; a null body ends the
   * refresh without updating cachedFetchTime.
   */
  public final Function2 fetcher;
  /**
   * Must return a Long in milliseconds, because refreshEnablement casts its result to Long when it
   * stores it.
   */
  public final Function0 clock;

  public PhoenixEnablementProvider(
      String baseUrl,
      String applicationToken,
      String sdkVersion,
      String osName,
      File cacheFile,
      File sampleFile,
      Random random,
      Function2 fetcher,
      Function0 clock) {
    this.baseUrl = baseUrl;
    this.applicationToken = applicationToken;
    this.sdkVersion = sdkVersion;
    this.osName = osName;
    this.cacheFile = cacheFile;
    this.sampleFile = sampleFile;
    this.random = random;
    this.fetcher = fetcher;
    this.clock = clock;
  }

  // Bits 0x40, 0x80 and 0x100 of the mask select the default random, fetcher and clock.
  public PhoenixEnablementProvider(
      String baseUrl,
      String applicationToken,
      String sdkVersion,
      String osName,
      File cacheFile,
      File sampleFile,
      Random random,
      Function2 fetcher,
      Function0 clock,
      int mask,
      DefaultConstructorMarker marker) {
    this(
        baseUrl,
        applicationToken,
        sdkVersion,
        osName,
        cacheFile,
        sampleFile,
        (mask & 0x40) != 0 ? new Random() : random,
        (mask & 0x80) != 0 ? HeaderHttpGetter.INSTANCE : fetcher,
        (mask & 0x100) != 0 ? MonotonicClock.INSTANCE : clock);
  }

  /**
   * Every exception, such as malformed JSON or a missing or non-numeric enabled field, becomes a
   * failure that is mapped to null. For a body whose enabled field is 0.25, it returns 0.25.
   */
  public final Double parseEnabledValue(String body) {
    Object result;
    try {
      Result.Companion companion = Result.Companion;
      result = new JSONObject(body).getDouble("enabled");
    } catch (Throwable throwable) {
      Result.Companion companion = Result.Companion;
      result = ResultKt.createFailure(throwable);
    }
    if (result instanceof Result.Failure) {
      result = null;
    }
    return (Double) result;
  }

  /**
   * Values at or below 0 never sample and values at or above 1 always do, and neither reads
   * sampleFile. In between, the stored rate decides: with enabled 0.3, a rate of 0.25 gives true
   * and a rate of 0.3 gives false, because the test is strict.
   */
  public final boolean shouldSample(double enabledValue) {
    if (enabledValue <= 0.0) return false;
    if (enabledValue >= 1.0) return true;
    double rate = readOrGenerateSampleRate();
    return rate < enabledValue;
  }

  /**
   * Appends the fixed path and the URL-encoded token to baseUrl. If new URL throws on the result,
   * the failure becomes null and stops the refresh.
   */
  public final URL buildEnabledUrl() {
    Object result;
    try {
      Result.Companion companion = Result.Companion;
      URL url =
          new URL(
              baseUrl
                  + "/api/sdk/v4/phoenix_enabled"
                  + "?application_token="
                  + URLEncoder.encode(applicationToken, "UTF-8"));
      result = url;
    } catch (Throwable throwable) {
      Result.Companion companion = Result.Companion;
      result = ResultKt.createFailure(throwable);
    }
    if (result instanceof Result.Failure) {
      result = null;
    }
    return (URL) result;
  }

  /**
   * Both thrown failures and a false result from delete are ignored, so the file can survive until
   * a later call tries again.
   */
  public final void deleteCacheFile() {
    if (!cacheFile.exists()) return;
    try {
      Result.Companion companion = Result.Companion;
      cacheFile.delete();
    } catch (Throwable throwable) {
      Result.Companion companion = Result.Companion;
      ResultKt.createFailure(throwable);
    }
  }

  /**
   * Creates missing parent directories first, because createNewFile fails without them; any
   * failure is ignored.
   */
  public final void createCacheFile() {
    if (cacheFile.exists()) return;
    File parent = cacheFile.getParentFile();
    if (parent != null) parent.mkdirs();
    try {
      Result.Companion companion = Result.Companion;
      Boolean.valueOf(cacheFile.createNewFile());
    } catch (Throwable throwable) {
      Result.Companion companion = Result.Companion;
      ResultKt.createFailure(throwable);
    }
  }

  /**
   * Returns the number stored in sampleFile when its trimmed text parses and lies in [0, 1].
   * Otherwise it draws a new value from random and writes it back, so later calls reuse it; stored
   * text 1.5, for example, is out of range and gets replaced. A failed write is ignored and the
   * fresh value is still returned, so an unwritable file means a new draw on every call.
   */
  public final double readOrGenerateSampleRate() {
    Object result;
    try {
      Result.Companion companion = Result.Companion;
      File file = this.sampleFile;
      File file2 = file.exists() ? file : null;
      String text = file2 != null ? FileUtils2.read$default(file2, null, 1, null) : null;
      String str = text != null ? StringsKt.trim((CharSequence) text).toString() : null;
      Double parsed;
      if (str != null) {
        parsed = Double.parseDouble(str);
        result = parsed;
      } else {
        parsed = null;
        result = parsed;
      }
    } catch (Throwable throwable) {
      Result.Companion companion = Result.Companion;
      result = ResultKt.createFailure(throwable);
    }
    Object value = result;
    if (value instanceof Result.Failure) value = null;
    Double stored = (Double) value;
    if (stored != null) {
      stored = (stored.doubleValue() >= 0.0 && stored.doubleValue() <= 1.0) ? stored : null;
      if (stored != null) {
        Double d = stored;
        return d.doubleValue();
      }
    }
    double generated = random.nextDouble();
    try {
      File parent = this.sampleFile.getParentFile();
      if (parent != null) parent.mkdirs();
      FileUtils2.write$default(this.sampleFile, String.valueOf(generated), null, 2, null);
    } catch (Throwable throwable) {
      Result.Companion companion = Result.Companion;
      ResultKt.createFailure(throwable);
    }
    return generated;
  }

  public final Map buildHeaders() {
    return MapsKt.mapOf(
        TuplesKt.to("IBG-SDK-VERSION", sdkVersion),
        TuplesKt.to("IBG-OS", osName));
  }

  /**
   * The steps run in a fixed order: throttle check, URL, fetch, parse, and only then the
   * timestamp. A failed fetch or unparsable body therefore leaves cachedFetchTime unchanged, and
   * the next call retries at once. For example, a last fetch at 1000 with the clock at 150000
   * gives 149000, which is below 180000, so the call returns.
   */
  public final void refreshEnablement() {
    Long last = cachedFetchTime;
    if (last != null) {
      long lastMs = last.longValue();
      // Skip when the last fetch happened less than three minutes ago.
      if (((Number) clock.invoke()).longValue() - lastMs < 180000L) {
        return;
      }
    }
    Function2 fetch = fetcher;
    URL url = buildEnabledUrl();
    if (url == null) return;
    Map headers = buildHeaders();
    String body = (String) fetch.invoke(url, headers);
    if (body == null) return;
    Double parsed = parseEnabledValue(body);
    if (parsed == null) return;
    double value = parsed;
    cachedFetchTime = (Long) clock.invoke();
    if (shouldSample(value)) {
      createCacheFile();
    } else {
      deleteCacheFile();
    }
  }

  /**
   * Any exception from the refresh, including one from the injected fetcher or clock, is logged as
   * a warning and swallowed, so it never reaches the caller.
   */
  @Override
  public void syncArchResolution() {
    Object result;
    try {
      Result.Companion companion = Result.Companion;
      refreshEnablement();
      result = Unit.INSTANCE;
    } catch (Throwable throwable) {
      Result.Companion companion = Result.Companion;
      result = ResultKt.createFailure(throwable);
    }
    Throwable failure = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
    if (failure != null) Log.w("Belmetor-Arch", "Arch resolution sync failed", failure);
  }

  public static final class Companion {
    public Companion() {}

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }
}

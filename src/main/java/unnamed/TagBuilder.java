/*
 * Fills a reusable Result2 with a start and an end modifier, built from the four pattern strings
 * micros supplies. build expands the posPrefix and posSuffix patterns with g7.m into startBuffer
 * and endBuffer and passes that pair to applyStart. It then passes a second pair to applyEnd. That
 * pair is the negPrefix and negSuffix expansions, or, when both are null, the positive pair with
 * symbols.r() inserted at position 0 of the prefix. When micros.h() is true, buildChecked is used
 * instead. The buffers and result are fields reused by every call, and the same Result2 object is
 * returned each time. Each call therefore overwrites what an earlier caller received, and an
 * instance must stay on one thread.
 */
package unnamed;

/** Not thread-safe, but reusable, of which a ThreadLocal instance is maintained. */
public class TagBuilder {
  /**
   * Each thread lazily gets its own instance, because the fields below are shared scratch state.
   */
  public static final ThreadLocal<TagBuilder> threadInstance =
      new ThreadLocal<TagBuilder>() {
        @Override
        public TagBuilder initialValue() {
          return new TagBuilder();
        }
      };
  /**
   * Reused across calls: callers that keep start or end must read them before the next build on
   * this thread.
   */
  public Result2 result = new Result2();
  public fb5 startBuffer = new fb5();
  public fb5 endBuffer = new fb5();
  public fb5 startFallback = new fb5();
  public fb5 endFallback = new fb5();
  public fb5 startTemp = new fb5();
  public fb5 endTemp = new fb5();

  /**
   * Compares text char by char. Both null gives true through the identity check; one null, or a
   * length difference, gives false.
   */
  public static boolean equalsChars(CharSequence charSequence1, CharSequence charSequence2) {
    if (charSequence1 == charSequence2) {
      return true;
    }
    if (charSequence1 == null || charSequence2 == null) {
      return false;
    }
    if (charSequence1.length() != charSequence2.length()) {
      return false;
    }
    for (int i = 0; i < charSequence1.length(); i++) {
      if (charSequence1.charAt(i) != charSequence2.charAt(i)) {
        return false;
      }
    }
    return true;
  }

  public static TagBuilder forCurrentThread() {
    return threadInstance.get();
  }

  public Result2 buildTags(f61 symbols, q86.a micros) {
    String posTag = symbols.g();
    String dayPeriodTag = symbols.p();
    String pluralTag = symbols.g();
    return build(symbols, posTag, dayPeriodTag, pluralTag, micros);
  }

  public Result2 buildWithName(f61 symbols, String str, q86.a micros) {
    return build(symbols, str, str, str, micros);
  }

  public Result2 build(
      f61 symbols, String posTag, String dayPeriodTag, String pluralTag, q86.a micros) {
    // The checked path also expands patterns with symbols.x(), so it must run instead of the plain
    // path, not in addition to it.
    if (micros.h()) {
      return buildChecked(symbols, posTag, dayPeriodTag, pluralTag, micros);
    }
    String posPrefix = micros.m();
    String posSuffix = micros.p();
    String negPrefix = micros.q();
    String negSuffix = micros.r();
    // Both buffers are cleared first because g7.m writes into them and they still hold text from
    // the previous call.
    startBuffer.d();
    endBuffer.d();
    g7.m(
        posPrefix,
        symbols,
        posTag,
        dayPeriodTag,
        pluralTag,
        null,
        startBuffer);
    g7.m(posSuffix, symbols, posTag, dayPeriodTag, pluralTag, null, endBuffer);
    applyStart(startBuffer, endBuffer, micros);
    if (negPrefix == null && negSuffix == null) {
      // With no neg patterns, the end pair is the pos pair with symbols.r() inserted at the front
      // of the prefix text. This happens after applyStart has already read the buffers.
      startBuffer.i(0, symbols.r(), cb5.a.a);
    } else {
      startBuffer.d();
      endBuffer.d();
      g7.m(
          negPrefix, symbols, posTag, dayPeriodTag, pluralTag, null, startBuffer);
      g7.m(negSuffix, symbols, posTag, dayPeriodTag, pluralTag, null, endBuffer);
    }
    applyEnd(startBuffer, endBuffer, micros);
    return result;
  }

  public final Result2 buildChecked(
      f61 symbols, String posTag, String dayPeriodTag, String pluralTag, q86.a micros) {
    String posPrefix = micros.m();
    String posSuffix = micros.p();
    String negPrefix = micros.q();
    String negSuffix = micros.r();
    // When neg patterns exist, each is expanded twice: once with null and once with symbols.x().
    // The two results show whether x() changes the text.
    if (negPrefix != null || negSuffix != null) {
      startBuffer.d();
      endBuffer.d();
      startFallback.d();
      endFallback.d();
      g7.m(
          negPrefix,
          symbols,
          posTag,
          dayPeriodTag,
          pluralTag,
          null,
          startBuffer);
      g7.m(
          negSuffix,
          symbols,
          posTag,
          dayPeriodTag,
          pluralTag,
          null,
          endBuffer);
      g7.m(
          negPrefix,
          symbols,
          posTag,
          dayPeriodTag,
          pluralTag,
          symbols.x(),
          startFallback);
      g7.m(
          negSuffix,
          symbols,
          posTag,
          dayPeriodTag,
          pluralTag,
          symbols.x(),
          endFallback);
      // If x() changed nothing, only the end is set here, and the positive branch below still
      // builds the start. Otherwise the start comes from the x() expansions of the neg patterns
      // and the method returns at once.
      if (equalsChars(startBuffer, startFallback)
          && equalsChars(endBuffer, endFallback)) {
        // applyEnd must read the buffers here, before the positive branch clears them.
        applyEnd(startBuffer, endBuffer, micros);
      } else {
        applyStart(startFallback, endFallback, micros);
        applyEnd(startBuffer, endBuffer, micros);
        return result;
      }
    }
    startBuffer.d();
    endBuffer.d();
    g7.m(
        posPrefix, symbols, posTag, dayPeriodTag, pluralTag, null, startBuffer);
    g7.m(posSuffix, symbols, posTag, dayPeriodTag, pluralTag, null, endBuffer);
    // With no neg patterns, the end is symbols.r() followed by the positive prefix text, using the
    // suffix as it is.
    if (negPrefix == null && negSuffix == null) {
      startFallback.d();
      startFallback.b(
          symbols.r(), cb5.a.a);
      startFallback.a(startBuffer);
      applyEnd(startFallback, endBuffer, micros);
    }
    // x() goes into startBuffer only after startFallback has copied it. So the end variant gets
    // r() alone, while the start variant gets x().
    startBuffer.i(0, symbols.x(), cb5.a.a);
    applyStart(startBuffer, endBuffer, micros);
    return result;
  }

  /**
   * Builds result.end from a prefix and suffix pair. Non-null overrides from micros.c() and
   * micros.S() replace either text.
   */
  public final void applyEnd(fb5 startSb, fb5 endSb, q86.a micros) {
    String posSuffixOverride = micros.c();
    String negSuffixOverride = micros.S();
    if (posSuffixOverride != null) {
      // Overrides go into the startTemp and endTemp scratch buffers, so the caller's buffers keep
      // their content for later steps.
      startSb = startTemp.d();
      startSb.b(posSuffixOverride, null);
    }
    if (negSuffixOverride != null) {
      endSb = endTemp.d();
      endSb.b(negSuffixOverride, null);
    }
    // When both texts are empty, the shared at0.e is stored and no dt0 is built.
    if (startSb.length() == 0 && endSb.length() == 0) {
      result.end = at0.e;
      return;
    }
    iy4.a mod = result.end;
    // An existing dt0 is kept when its k returns true for the new texts, which saves an allocation
    // on repeated calls. Any other current value is replaced by a new dt0.
    if (mod == null || !(mod instanceof dt0) || !((dt0) mod).k(startSb, endSb)) {
      this.result.end = new dt0(startSb, endSb, false);
    }
  }

  /**
   * Mirrors applyEnd for result.start, taking its overrides from micros.k() and micros.w()
   * instead.
   */
  public final void applyStart(fb5 startSb, fb5 endSb, q86.a micros) {
    String posPrefixOverride = micros.k();
    String negPrefixOverride = micros.w();
    if (posPrefixOverride != null) {
      startSb = startTemp.d();
      startSb.b(posPrefixOverride, null);
    }
    if (negPrefixOverride != null) {
      endSb = endTemp.d();
      endSb.b(negPrefixOverride, null);
    }
    if (startSb.length() == 0 && endSb.length() == 0) {
      result.start = at0.e;
      return;
    }
    iy4.a mod = result.start;
    if (mod == null || !(mod instanceof dt0) || !((dt0) mod).k(startSb, endSb)) {
      this.result.start = new dt0(startSb, endSb, false);
    }
  }
  
  public static class Result2 {
    public iy4.a start = null;
    public iy4.a end = null;
  }
}

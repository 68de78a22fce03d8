package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/** Parses one line of the pending-purge file into a batch id, or null. */
public final class PendingLineParser extends Lambda implements Function1 {
  public static final PendingLineParser instance = new PendingLineParser();
  public PendingLineParser() {
    super(1);
  }
  /**
   * A line that parses to null is later dropped by the storage constructor's retainAll, since no
   * batch id is null.
   */
  public final Integer parse(String inLine) {
    return IntParsing.parseIntOrNull(TextOps.trim(inLine).toString());
  }
  @Override
  public Object invoke(Object inLine) {
    return parse((String) inLine);
  }
}

/*
 * Joins raw Collection with wn3, adding no members of its own.
 */
package unnamed;

import java.util.Collection;

public interface ReportCollection extends Collection, wn3 {
}

package unnamed;

import java.util.List;
import java.util.Set;

/**
 * Uses raw Set and List. Element types are left to implementations.
 */
public interface FilterHolder {
    void setFilters(Set filters);
    List getFilters();
}

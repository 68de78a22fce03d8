package ai.belmetor.library.screenshot.instacapture;

import java.util.List;

/** The masking filters that screenshots apply, chosen from screenshot type ids. */
public interface FilterConfigSource {
    List getFilters();

    void applyScreenshotTypes(int... typeIds);
}

package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The bug report being composed: its categories, the frustrating experience it answers and the
 * screenshot taken when it started.
 */
public final class ReportRecord {
    public final List<String> categories = new ArrayList<>();
    public long internalId;
    public String externalId;
    public String screenshotPath;

    public void addCategory(String category) {
        categories.add(category);
    }

    public long getInternalId() {
        return internalId;
    }

    public void setInternalId(long internalId) {
        this.internalId = internalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public void setScreenshotPath(String screenshotPath) {
        this.screenshotPath = screenshotPath;
    }
}

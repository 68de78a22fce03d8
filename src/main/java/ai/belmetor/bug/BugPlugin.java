/*
 * Registers the bug-reporting plugin and gives it one FrustratingExperienceReporter built from the
 * shared ReportingSettings instance.
 */
package ai.belmetor.bug;

import ai.belmetor.library.core.plugin.Plugin;

import unnamed.FrustratingExperienceReporter;
import unnamed.ReportingSettings;

public class BugPlugin extends Plugin {
    public final FrustratingExperienceReporter frustratingExperienceReporter = new FrustratingExperienceReporter(ReportingSettings.INSTANCE);
}

/*
 * Empty plugin; its registration lets the prompt offer feature requests when requests are enabled.
 */
package ai.belmetor.featuresrequest;

import ai.belmetor.library.core.plugin.Plugin;

public class FeaturesRequestPlugin extends Plugin {
}

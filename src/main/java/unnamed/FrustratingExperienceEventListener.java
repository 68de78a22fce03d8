/*
 * A single-method callback that receives FrustratingExperienceEvent values.
 */
package unnamed;

import ai.belmetor.library.frustratingexperience.FrustratingExperienceEvent;

public interface FrustratingExperienceEventListener {
    void onEvent(FrustratingExperienceEvent event);
}

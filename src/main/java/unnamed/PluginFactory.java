/*
 * Describes a factory that builds an object from a Context and lists its dependencies.
 */
package unnamed;

import android.content.Context;

import java.util.List;

public interface PluginFactory {
    Object create(Context context);

    List dependencies();
}

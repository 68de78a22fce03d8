/*
 * Two-step Glide setup contract: applyOptions gets the builder to adjust options, and
 * registerComponents gets the Glide instance to register components.
 */
package unnamed;

import android.content.Context;

public interface GlideModuleRegistrar {
    void applyOptions(Context ctx, com.bumptech.glide.GlideBuilder options);

    void registerComponents(Context ctx, com.bumptech.glide.Glide registry, ImageTarget2 memory);
}

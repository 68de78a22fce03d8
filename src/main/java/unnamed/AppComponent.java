package unnamed;

import android.content.Context;

/**
 * The application-wide component that starts the app's background services.
 */
public interface AppComponent {
    void startServices(Context context);
}

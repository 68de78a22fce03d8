/*
 * Callbacks for creating, preparing, selecting from and closing a Menu; item selection returns a
 * boolean.
 */
package unnamed;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

public interface MenuLifecycleCallbacks {
    void onCreateMenu(Menu menu, MenuInflater inflater);

    void onMenuClosed(Menu menu);

    boolean onMenuItemSelected(MenuItem item);

    void onPrepareMenu(Menu menu);
}

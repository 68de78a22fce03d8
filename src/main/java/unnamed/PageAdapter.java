/*
 * Abstract base for a paged container's adapter. Subclasses supply the page count and handle
 * creating, matching, saving and removing page objects. Any number of DataSetObservers can
 * register on the shared observable, while one separate observer slot is set under the adapter's
 * lock.
 */
package unnamed;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class PageAdapter {
    public final DataSetObservable dataSetObservable = new DataSetObservable();
    public DataSetObserver observer;

    public abstract void destroyItem(ViewGroup container, int position, Object object);

    public abstract void finishUpdate(ViewGroup container);

    public abstract int getCount();

    /**
     * Returns -1 for every object unless a subclass overrides it.
     */
    public int getItemPosition(Object object) {
        return -1;
    }

    public CharSequence getPageTitle(int position) {
        return null;
    }

    /**
     * Every position gets a default width of 1.
     */
    public float getPageWidth(int position) {
        return 1f;
    }

    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract boolean isViewFromObject(View view, Object object);

    public void registerDataSetObserver(DataSetObserver observer) {
        dataSetObservable.registerObserver(observer);
    }

    public abstract void restoreState(Parcelable state, ClassLoader loader);

    public abstract Parcelable saveState();

    public abstract void setPrimaryItem(ViewGroup container, int position, Object object);

    public void setViewPagerObserver(DataSetObserver observer) {
        // Locking on this adapter replaces any previously set observer rather than adding a second
        // one.
        synchronized (this) {
            this.observer = observer;
        }
    }

    public abstract void startUpdate(ViewGroup container);

    public void unregisterDataSetObserver(DataSetObserver observer) {
        dataSetObservable.unregisterObserver(observer);
    }
}

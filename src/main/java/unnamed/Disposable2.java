/*
 * Something that can be disposed and asked whether it has been.
 */
package unnamed;

public interface Disposable2 {
    void dispose();

    boolean isDisposed();
}

/*
 * Single-method callback that delivers one string, named header, to its implementer.
 */
package unnamed;

/**
 * String回调方法
 *
 */

public interface StringCallback {
    void onResult(String header);
}

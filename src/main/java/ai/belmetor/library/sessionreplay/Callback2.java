/*
 * Declares a callback that hands back its result as a one-argument Kotlin function.
 */
package ai.belmetor.library.sessionreplay;

import kotlin.jvm.functions.Function1;


public interface Callback2 {
    void onResult(Function1 function1);
}

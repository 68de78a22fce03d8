/*
 * Zero-argument function that asks the core for the current view string each time it is invoked,
 * so UserInteractionsJSInterface gets the value at the moment of use rather than at construction.
 */
package ai.belmetor.library.webview.di;

import ai.belmetor.library.core.InstabugCore;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

final class CurrentViewProvider extends Lambda<String> implements Function0<String> {

    public static final CurrentViewProvider INSTANCE = new CurrentViewProvider();

    public CurrentViewProvider() {
        super(0);
    }

    @Override
    public final String invoke() {
        String currentView = InstabugCore.getCurrentView();

        return currentView;
    }
}

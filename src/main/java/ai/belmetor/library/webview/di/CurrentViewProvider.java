package ai.belmetor.library.webview.di;

import ai.belmetor.library.core.InstabugCore;

import kotlin.jvm.internal.Lambda;
import unnamed.Action;

final class CurrentViewProvider extends Lambda<Object> implements Action {

    public static final CurrentViewProvider INSTANCE = new CurrentViewProvider();

    public CurrentViewProvider() {
        super(0);
    }

    @Override
    public final String invoke() {
        // Queried on every invoke, so the value reflects the view at call time, not at
        // construction.
        String currentView = InstabugCore.getCurrentView();

        return currentView;
    }
}

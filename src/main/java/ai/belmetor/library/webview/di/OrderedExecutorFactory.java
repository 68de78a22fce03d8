/*
 * Lazy initializer that wraps the pool's ordered executor in a KeyBoundExecutor under a fixed key,
 * giving WebViewDependencies.getExecutor one executor shared by all its callers.
 */
package ai.belmetor.library.webview.di;

import ai.belmetor.library.util.threading.KeyBoundExecutor;
import ai.belmetor.library.util.threading.PoolProvider;

import java.util.Objects;

import kotlin.jvm.internal.Lambda;
import unnamed.Action;

final class OrderedExecutorFactory extends Lambda<Object> implements Action {

    public static final OrderedExecutorFactory INSTANCE = new OrderedExecutorFactory();

    public OrderedExecutorFactory() {
        super(0);
    }

    @Override
    public final KeyBoundExecutor invoke() {
        // requireNonNull throws NullPointerException here, on the first getExecutor call, if the
        // pool returns no ordered executor.
        return new KeyBoundExecutor("webview_dispatch_ordered_executor", Objects.requireNonNull(PoolProvider.getInstance().getOrderedExecutor()));
    }
}

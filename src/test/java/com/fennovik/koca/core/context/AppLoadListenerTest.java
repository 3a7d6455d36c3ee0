/*
 * Checks that AppLoadListener runs every AppLoader bean of its context in ascending getOrder,
 * either during refresh or, when lazy, only on an explicit contextLoaded call. Loaders append
 * their names to the shared list loaded, which each test reads to see which loaders ran and in
 * what order. A loader that throws aborts the refresh.
 */
package com.fennovik.koca.core.context;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.context.support.GenericApplicationContext;

class AppLoadListenerTest {

    private final List<String> loaded = new ArrayList<>();

    /**
     * Builds a loader with the given order that either appends its name or throws
     * IllegalStateException with the message name plus " failed".
     */
    private AppLoader loader(String name, int order, boolean fail) {
        return new AppLoader() {
            @Override
            public int getOrder() {
                return order;
            }

            @Override
            public void load() {
                if (fail) {
                    throw new IllegalStateException(name + " failed");
                }
                loaded.add(name);
            }
        };
    }

    private GenericApplicationContext context(boolean lazy, AppLoader... loaders) {
        GenericApplicationContext context = new GenericApplicationContext();
        for (int i = 0; i < loaders.length; i++) {
            AppLoader loader = loaders[i];
            // Suppliers register the prebuilt instances; bean names loader0, loader1 and so on
            // follow argument order, not getOrder, so the tests can show the sorting.
            context.registerBean("loader" + i, AppLoader.class, () -> loader);
        }
        context.registerBean(AppLoadListener.class, () -> {
            // The listener gets the same context it is registered in, and lazy is set before the
            // bean is handed back.
            AppLoadListener listener = new AppLoadListener(context);
            listener.setLazy(lazy);
            return listener;
        });
        return context;
    }

    @Test
    void runsLoadersInOrderAtStart() {
        // Registered as b, a, c with orders 2, 1, 3; sorting by order gives a, b, c.
        GenericApplicationContext context = context(false, loader("b", 2, false), loader("a", 1, false), loader("c", 3, false));
        context.refresh();
        assertThat(loaded).containsExactly("a", "b", "c");
        assertThat(context.getBean(AppLoadListener.class).isRunning()).isTrue();
        context.close();
    }

    @Test
    void lazyRunsNothingAtStart() {
        GenericApplicationContext context = context(true, loader("a", 1, false));
        context.refresh();
        assertThat(loaded).isEmpty();
        AppLoadListener listener = context.getBean(AppLoadListener.class);
        assertThat(listener.isRunning()).isTrue();
        // In lazy mode refresh ran nothing, so the test calls contextLoaded itself to trigger the
        // loaders.
        listener.contextLoaded(context);
        assertThat(loaded).containsExactly("a");
        context.close();
    }

    @Test
    void failingLoaderStopsTheStart() {
        GenericApplicationContext context = context(false, loader("a", 1, false), loader("bad", 2, true), loader("c", 3, false));
        // Spring wraps the loader's exception, so the check is on the root cause.
        assertThatThrownBy(context::refresh).hasRootCauseInstanceOf(IllegalStateException.class).hasRootCauseMessage("bad failed");
        // Loader a (order 1) ran before the failure at order 2; c (order 3) never ran.
        assertThat(loaded).containsExactly("a");
    }
}

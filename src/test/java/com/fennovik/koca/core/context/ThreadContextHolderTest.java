/*
 * Checks that ThreadContextHolder keeps values per thread: a value put on the test thread is
 * unseen in another thread, and that thread's put does not overwrite it.
 */
package com.fennovik.koca.core.context;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

class ThreadContextHolderTest {

    @Test
    void keepsValuesPerThread() throws Exception {
        ThreadContextHolder holder = ThreadContextHolder.getContext();
        holder.put("user", "ann");
        AtomicReference<Object> seen = new AtomicReference<>();
        Thread other = new Thread(() -> {
            seen.set(holder.get("user", "none"));
            holder.put("user", "bob");
        });
        other.start();
        // join makes the other thread's read and write finish before the assertions run.
        other.join();
        assertThat(seen.get()).isEqualTo("none");
        assertThat((String) holder.get("user")).isEqualTo("ann");
        // remove hands back the removed value; afterwards get is null and the two-argument get
        // returns its default.
        assertThat((String) holder.remove("user")).isEqualTo("ann");
        assertThat((Object) holder.get("user")).isNull();
        assertThat(holder.get("user", "default")).isEqualTo("default");
    }
}

/*
 * Tests BeanUtils, which copies properties from a source object into a new instance of a target
 * class, one at a time or over a list. A plain list copies into a plain list, while a PageList
 * copy keeps its total. A failed copy surfaces as BaseRuntimeException with code "100000",
 * critical level and the underlying cause.
 */
package com.fennovik.koca.core.util;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.fennovik.koca.core.exception.BaseRuntimeException;
import com.fennovik.koca.core.exception.ExceptionLevel;
import com.fennovik.koca.core.protocol.page.PageList;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class BeanUtilsTest {

    /**
     * Source has getters only and Target has matching getters and setters, so properties copy by
     * matching names.
     */
    public static class Source {
        private String name;
        private int age;

        public Source() {
        }

        Source(String name, int age) {
            this.name = name;
            this.age = age;
        }

        public String getName() {
            return name;
        }

        public int getAge() {
            return age;
        }
    }

    public static class Target {
        private String name;
        private int age;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getAge() {
            return age;
        }

        public void setAge(int age) {
            this.age = age;
        }
    }

    /**
     * With only a one-argument constructor, the copy cannot create a target, which drives the
     * failure case.
     */
    public static class NoDefaultConstructor {
        public NoDefaultConstructor(String name) {
        }
    }

    @Test
    void copiesBeanAndList() {
        Target target = BeanUtils.copyProperties(new Source("ann", 30), Target.class);
        assertThat(target.getName()).isEqualTo("ann");
        assertThat(target.getAge()).isEqualTo(30);

        List<Target> list = BeanUtils.copyListProperties(Arrays.asList(new Source("a", 1), new Source("b", 2)), Target.class);
        assertThat(list).extracting(Target::getName).containsExactly("a", "b");
        // A plain list input gives a plain list, not a PageList.
        assertThat(list).isNotInstanceOf(PageList.class);
    }

    @Test
    void pageListKeepsItsTotal() {
        // The total of 42 differs from the list size of 1, so the check proves the total is
        // carried over and not recomputed.
        PageList<Source> page = new PageList.Builder<Source>().list(Arrays.asList(new Source("a", 1))).total(42).build();
        List<Target> copied = BeanUtils.copyListProperties(page, Target.class);
        assertThat(copied).isInstanceOf(PageList.class).hasSize(1);
        assertThat(((PageList<Target>) copied).getTotal()).isEqualTo(42);
    }

    @Test
    void failureIsBaseRuntimeException100000() {
        assertThatThrownBy(() -> BeanUtils.copyProperties(new Source("a", 1), NoDefaultConstructor.class))
                .isInstanceOfSatisfying(BaseRuntimeException.class, e -> {
                    assertThat(e.getCode()).isEqualTo("100000");
                    assertThat(e.getLevel()).isEqualTo(ExceptionLevel.LEVEL_CRITICAL);
                    assertThat(e.getCause()).isNotNull();
                });
        // A null list is rejected with IllegalArgumentException rather than the wrapped
        // BaseRuntimeException.
        assertThatThrownBy(() -> BeanUtils.copyListProperties(null, Target.class)).isInstanceOf(IllegalArgumentException.class);
    }
}

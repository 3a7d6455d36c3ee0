/*
 * Copies bean properties from a source object into a newly built instance of a target class,
 * either one object or a whole list at a time. The list form calls the single-object form for each
 * element in order, and returns a PageList when the input was one, so callers keep the page total.
 */
package com.fennovik.koca.core.util;

import com.fennovik.koca.core.exception.BaseRuntimeException;
import com.fennovik.koca.core.exception.ExceptionLevel;
import com.fennovik.koca.core.exception.MutableCodeMessage;
import com.fennovik.koca.core.protocol.page.PageList;

import java.util.ArrayList;
import java.util.List;

import org.springframework.util.Assert;

/**
 * <p>
 * 属性工具类
 * </p>
 */
public final class BeanUtils {

    private BeanUtils() {
    }

    /**
     * 批量属性拷贝
     * 
     * @param sources
     *            源List集合
     * @param targetClass
     *            目标对象class
     * @return targetClass对象的List集合
     */
    public static <S, T> List<T> copyListProperties(List<S> sources, Class<T> targetClass) {
        Assert.notNull(sources, "Source list must not be null");
        List<T> targets = new ArrayList<T>();
        // An empty list yields an empty result, and a null element fails the assertion in
        // copyProperties.
        sources.forEach(source -> targets.add(copyProperties(source, targetClass)));

        // 如果是PageList则保持返回
        if (sources instanceof PageList) {
            // The total comes from the source page rather than targets.size(), so a page of 10
            // rows out of 250 still reports 250.
            long total = ((PageList<?>) sources).getTotal();
            return new PageList<T>(targets, total);
        }

        return targets;
    }

    /**
     * 属性拷贝
     * 
     * @param source
     *            源对象
     * @param targetClass
     *            目标对象class
     * @return targetClassT对象
     */
    public static <S, T> T copyProperties(S source, Class<T> targetClass) {
        Assert.notNull(source, "Source must not be null");

        try {
            // This needs an accessible no-argument constructor; any failure here or in the Spring
            // copy is wrapped as a BaseRuntimeException with code 100000.
            T target = targetClass.newInstance();
            org.springframework.beans.BeanUtils.copyProperties(source, target);

            return target;
        } catch (Exception e) {
            throw new BaseRuntimeException(new MutableCodeMessage("100000", "属性转换异常", ExceptionLevel.LEVEL_CRITICAL),
                    e);
        }
    }

}

/*
 * Wraps each call to ApiServiceFacade.execute and puts its first argument, the interface id, into
 * the logging MDC. In the finally block it puts back whatever value was there before, or removes
 * the key, so an outer id on the same thread is never lost.
 */
package com.fennovik.koca.bex.aspect;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.MDC;

/**
 * 接口执行期间把接口 id 放入日志 MDC 的 bexId 键，执行后恢复原值
 */
@Aspect
public class BexIdLogAspect {
    public static final String MDC_KEY = "bexId";

    @Around("execution(* com.fennovik.koca.bex.facade.ApiServiceFacade.execute(..))")
    public Object around(ProceedingJoinPoint joinPoint) throws Throwable {
        String previous = MDC.get(MDC_KEY);
        // String.valueOf makes a null id appear as the text "null" rather than throwing.
        MDC.put(MDC_KEY, String.valueOf(joinPoint.getArgs()[0]));
        try {
            return joinPoint.proceed();
        } finally {
            if (previous == null) {
                MDC.remove(MDC_KEY);
            } else {
                MDC.put(MDC_KEY, previous);
            }
        }
    }
}

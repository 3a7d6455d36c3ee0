package com.fennovik.koca.support.validation;

import org.springframework.validation.beanvalidation.MethodValidationPostProcessor;

/**
 * <p>
 * 全局方法参数校验处理器，使用注册时设置的校验器与代理方式
 * </p>
 */
public class GlobalValidationPostProcessor extends MethodValidationPostProcessor {
}

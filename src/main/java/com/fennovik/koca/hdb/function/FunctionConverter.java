/*
 * Single-method contract mapping a function name and arguments to a string.
 */
package com.fennovik.koca.hdb.function;

@FunctionalInterface
public interface FunctionConverter {

    /**
     * Varargs lets callers pass no arguments, so args may be empty.
     */
    String convert(String functionName, String... args);


}

/*
 * Runtime annotation on a parameter key field. It gives the value type, optional allowed string or
 * int values, whether the key applies at run time, and the key's privilege and access policy.
 */
package com.netease.lava.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Declares a parameter key constant; read by reflection at run time. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface RtcParameter {
    Class<?> type();

    String[] stringDef() default {};

    int[] intDef() default {};

    boolean runtime();

    Privilege privilege();

    AccessPolicy access();
}

/*
 * Marker annotation for methods and constructors, kept in class files but not readable by
 * reflection at run time.
 */
package com.netease.lava.nertc.utillity.nos.extra;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.CONSTRUCTOR, ElementType.METHOD })
@Retention(RetentionPolicy.CLASS)
public @interface CostTime {}

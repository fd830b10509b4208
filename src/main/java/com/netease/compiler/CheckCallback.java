package com.netease.compiler;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a sink callback method for compile-time checking. */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.METHOD)
public @interface CheckCallback {
}

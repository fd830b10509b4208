/*
 * Lists a class's static fields and reads field annotations through the reflection API.
 */
package com.netease.lava.nertc.base.reflect;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class ReflectUtil {

    /** The static fields declared by clazz itself, made accessible. */
    public static List<Field> getClassStaticField(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        // getDeclaredFields covers only this class, not superclasses or interfaces, and the order
        // of its results is not guaranteed.
        for (Field field : clazz.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                // Set here so callers can read private static fields with get(null).
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /** The field's annotation of the given type, or null. */
    public static <T extends Annotation> T getFieldAnnotationsByType(Field field, Class<T> type) {
        return field.getAnnotation(type);
    }
}

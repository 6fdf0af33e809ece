/*
 * Collects declared fields of every visibility from a class and all of its superclasses.
 */
package ru.fenvavo.utils.network.util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClassUtils {

    public static List<Field> getAllFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        Class<?> current = clazz;
        while (current != null) {
            Field[] currentClassFields = current.getDeclaredFields();
            fields.addAll(Arrays.asList(currentClassFields));
            // Walks up until getSuperclass returns null; subclass fields come first and interfaces
            // are never visited.
            current = current.getSuperclass();
        }
        return fields;
    }

}

/*
 * Reads a field by name from an object's own runtime class through reflection, bypassing access
 * checks. getDeclaredField does not search superclasses, and any failure, including a null object,
 * prints the stack trace and returns null.
 */
package app.ui;

import java.lang.reflect.Field;

public class ReflectionUtils {

    public static Object getFieldValue(Object object, String fieldName) {
        Field field;
        Object value = null;
        try {
            field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            value = field.get(object);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    public static Object getField(Object object, String fieldName) {
        return getFieldValue(object, fieldName);
    }
}

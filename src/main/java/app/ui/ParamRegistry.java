/*
 * Each call returns a new, empty, mutable ArrayList typed by the caller.
 */
package app.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates the lists that hold the annotated parameters of an object.
 */
public final class ParamRegistry {
    public static <T> List<T> createList() {
        return new ArrayList<>();
    }
}

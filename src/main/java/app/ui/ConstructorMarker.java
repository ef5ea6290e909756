/*
 * Uninstantiable type: the class is final and its only constructor is private.
 */
package app.ui;

/**
 * Marks the synthetic constructor overloads; never instantiated.
 */
public final class ConstructorMarker {
    private ConstructorMarker() {
    }
}

/*
 * A public class with no fields, methods or declared supertype.
 */
package app.ui;

public class EmptyHolder {
}

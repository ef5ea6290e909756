/*
 * Declares an empty public class with no members.
 */
package app.ui;

public class Reserved {
}

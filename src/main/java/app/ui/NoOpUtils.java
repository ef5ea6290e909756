/*
 * Offers a static method that does nothing, for places that need a call.
 */
package app.ui;

public class NoOpUtils {
    public static void noOp() {
    }
}

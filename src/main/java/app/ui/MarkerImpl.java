/*
 * Implements ArgHandlerBase while declaring no fields or methods of its own.
 */
package app.ui;

public class MarkerImpl implements ArgHandlerBase {
}

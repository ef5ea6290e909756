/*
 * One method that turns an argument string into a T.
 */
package app.ui;

/**
 * Converts an argument string to a value of type T.
 */
public interface Converter<T> {
    T convert(String value);
}

/*
 * Implementations override handle, which receives the argument's name and raw string value, to
 * check it.
 */
package app.ui;

import com.beust.jcommander.ParameterException;

/**
 * Checks the value of a named argument and rejects it with a ParameterException. By default every
 * value is accepted.
 */
public interface ArgHandlerBase {
    default void handle(String name, String value) throws ParameterException {
    }
}

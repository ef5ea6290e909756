/*
 * Implementations get the parameter name for messages and throw to reject a value.
 */
package app.ui;

import com.beust.jcommander.ParameterException;

/**
 * Checks a converted argument value and rejects it with a ParameterException.
 */
public interface ParameterValidator<T> {
    void validate(String name, T value) throws ParameterException;
}

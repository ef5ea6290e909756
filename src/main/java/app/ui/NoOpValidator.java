package app.ui;

import com.beust.jcommander.ParameterException;

/**
 * A simple validator implementation which does nothing.
 * */
public class NoOpValidator<T> implements ParameterValidator<T> {
    /**
     * Never throws, so every value passes, including null.
     */
    public void validate(String name, T value) throws ParameterException { }
}

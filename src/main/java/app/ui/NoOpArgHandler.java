/*
 * Argument handler that ignores every name and value and never throws.
 */
package app.ui;

import com.beust.jcommander.ParameterException;

public class NoOpArgHandler implements ArgHandlerBase {
    @Override
    public void handle(String name, String value) throws ParameterException {

    }
}

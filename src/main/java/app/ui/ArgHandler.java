/*
 * Callback for one argument; handle may reject input with ParameterException.
 */
package app.ui;

import com.beust.jcommander.ParameterException;

public interface ArgHandler extends ArgHandlerBase {
    void handle(String subUri, String valueQuery, ArgContext context) throws ParameterException;
}

/*
 * Base resource provider whose getResources gives an immutable empty list for every request.
 */
package app.ui;

import java.util.Collection;
import java.util.Collections;

public abstract class EmptyProvider implements ResourceProvider {
    @Override
    public Collection<Resource> getResources(RequestEvent request) {
        return Collections.emptyList();
    }
}

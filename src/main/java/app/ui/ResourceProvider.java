/*
 * A factory pair: create a blank event, and map an event to its resources.
 */
package app.ui;

import java.util.Collection;

/**
 * Creates the log events of one type, and lists the resources an event of that type stands for.
 */
public interface ResourceProvider {

    RequestEvent create();

    Collection<Resource> getResources(RequestEvent request);
}

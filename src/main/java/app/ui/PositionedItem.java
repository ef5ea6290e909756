/*
 * Plain holder pairing a position with a device filter and a listener, set in the constructor.
 */
package app.ui;

public class PositionedItem {
    public int position;
    public DeviceFilter filter;
    public ListenerHolder listener;

    public PositionedItem(int position, DeviceFilter filter, ListenerHolder listener) {
        this.position = position;
        this.filter = filter;
        this.listener = listener;
    }
}

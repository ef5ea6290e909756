/*
 * Process-wide LiveData holding the latest PositionedItem. update publishes a new item, and
 * isOutdated compares a candidate position and filter against the current value.
 */
package app.ui;

import androidx.lifecycle.MutableLiveData;

public class StateLiveData extends MutableLiveData<PositionedItem> {

    public static StateLiveData instance;

    static public StateLiveData getInstance() {
        if (instance == null) {
            instance = new StateLiveData();
        }
        return instance;
    }

    public void update(int position, DeviceFilter filter, ListenerHolder preferencesListener) {
        PositionedItem pitem = new PositionedItem(position, filter, preferencesListener);
        // setValue may only be called on the main thread, so other threads use postValue, which
        // delivers the item later.
        if (AndroidUtils.isMainThread()) {
            super.setValue(pitem);
        } else {
            super.postValue(pitem);
        }
    }

    public boolean isOutdated(int position, DeviceFilter filter) {
        PositionedItem current = getValue();
        if (current == null) {
            return true;
        }

        // Example: if the current item is at position 3, a candidate at 4 is outdated, and one at
        // 3 is outdated only when its filter's specificity is at least the current one's. A
        // current item with no filter is never outdated.
        if (current != null && current.filter != null &&
                (
                        position > current.position ||
                                position == current.position &&
                                        filter.specificity() >= current.filter.specificity()
                )) {
            return true;
        }
        return false;
    }
}

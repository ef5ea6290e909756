/*
 * Holds one AdList shared between AccountSettingsFragment and its publishers, with the instance
 * created lazily on the first getInstance call.
 */
package app.ui;

import androidx.lifecycle.MutableLiveData;

public class AdsLiveData extends MutableLiveData<AdList> {

    public static AdsLiveData instance;

    public static AdsLiveData getInstance() {
        if (instance == null) {
            instance = new AdsLiveData();
        }
        return instance;
    }

}

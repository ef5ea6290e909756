package app.ui;

import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;

import team.halvatv.android.stb.atvcenter.daily.R;

/**
 * One process-wide map of status slots keyed by type. setStatus can be called from any thread
 * because postValue hands the update to the main thread.
 */
public class StatusLiveData extends MutableLiveData<HashMap<Integer, String>> {
    public static StatusLiveData instance;

    private HashMap<Integer, String> latest;

    public static StatusLiveData getInstance() {
        if(instance == null) {
            instance = new StatusLiveData();
        }
        return instance;
    }

    public synchronized void setStatus(int type, String text) {
        HashMap<Integer, String> status = latest != null ? latest : getValue();
        if(status == null) {
            // Seeded on first use with slots 0 to 2. Slot 0 holds a drawable resource id written
            // as text.
            status = new HashMap<Integer, String>() {{
                put(0, String.valueOf(R.drawable.ic_empty));
                put(1, "");
                put(2, "");
            }};
        } else {
            status = new HashMap<>(status);
        }

        status.remove(type);
        status.put(type, text);

        // A fresh copy is changed and posted each time, so a map already handed to observers
        // is never changed. Quick successive calls may reach them as a single update.
        latest = status;
        postValue(status);
    }

    public static StatusLiveData get() {
        return getInstance();
    }

    public static StatusLiveData getLiveData() {
        return getInstance();
    }

    public void update(int type, String text) {
        setStatus(type, text);
    }
}

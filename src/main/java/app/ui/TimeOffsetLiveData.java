/*
 * A process-wide LiveData holding a time offset in minutes. It is seeded from app settings when
 * first created, and setOffset persists and publishes new values. Observers such as the programme
 * guide react to each published change.
 */
package app.ui;

import androidx.lifecycle.MutableLiveData;
import android.content.Context;

import java.util.concurrent.TimeUnit;

import team.anterra.player.ApplicationBase;

public class TimeOffsetLiveData extends MutableLiveData<Long> {

    public static TimeOffsetLiveData instance;

    /**
     * A static value shared by every instance. Zero is treated as not yet loaded, so a stored
     * offset is read again while it stays zero.
     */
    public static long offset = 0L;

    public TimeOffsetLiveData() {
        if (offset == 0L)  {
            if (ApplicationBase.getAppContext() != null) {
                offset = AppSettings.getTimeOffset(ApplicationBase.getAppContext());
            }
        }
        // Uses the synchronous setter on the main thread and the posting setter elsewhere, since
        // setValue must not be called off the main thread.
        if (AndroidUtils.isMainThread()) {
            setValue(offset);
        } else {
            postValue(offset);
        }
    }

    public static TimeOffsetLiveData getInstance() {
        if (instance == null)
            instance = new TimeOffsetLiveData();
        return instance;
    }

    /**
     * Takes milliseconds and stores minutes; for example, 5,400,000 becomes 90. A value is saved
     * and posted when it differs from the current offset. It is also saved and posted whenever the
     * current offset is zero, even if the new value equals it.
     */
    public synchronized void setOffset(Long value) {
        long minutes = TimeUnit.MILLISECONDS.toMinutes(value);
        Context context = ApplicationBase.getAppContext();
        if ((offset == 0L) && (context != null)) {
            offset = AppSettings.getTimeOffset(context);
        }
        if ((offset == 0L) || (offset != minutes)) {
            offset = minutes;
            if (context != null) {
                AppSettings.setTimeOffset(context, offset);
            }
            postValue(offset);
        }
    }
}

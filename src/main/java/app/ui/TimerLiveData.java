/*
 * A process-wide LiveData holding a timer's seconds and its running flag, created lazily by
 * getInstance. update sets the value directly on the main thread and posts it from other threads.
 * formatValue turns a value into display text.
 */
package app.ui;

import androidx.lifecycle.MutableLiveData;
import android.content.Context;
import android.util.Pair;

import team.halvatv.android.stb.atvcenter.daily.R;

public class TimerLiveData extends MutableLiveData<Pair<Integer,Boolean>> {

    public static TimerLiveData instance;

    public TimerLiveData(){
        super();
    }

    public static TimerLiveData getInstance(){
        if (instance==null){
            instance = new TimerLiveData();
        }
        return instance;
    }

    public void update(int time, boolean isRunning) {
        Pair<Integer, Boolean> item = Pair.create(time,isRunning);
        if (RawResourceUtils.isOnMainThread()) {
            // update always writes to the shared instance rather than to this object, so it is
            // meant to be called through getInstance.
            instance.setValue(item);
        }
        else {
            instance.postValue(item);
        }
    }

    public static String formatValue(Context context, Pair<Integer,Boolean> value){
        if(value != null){
            // For (30, true) this gives the on label, then " (30 ", then the seconds label and
            // ")".
            return StringUtils.concat(context.getString(value.second ? R.string.on : R.string.off), " (", String.valueOf(value.first), " ", context.getString(R.string.sec), ")");
        }
        else {
            // A value that was never set gives the not_define text.
            return context.getString(R.string.not_define);
        }
    }

    public static String formatPair(Context context, Pair<Integer,Boolean> value){
        return formatValue(context, value);
    }
}

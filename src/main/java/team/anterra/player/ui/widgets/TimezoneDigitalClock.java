/*
 * Text clock that, while attached to a window, rewrites itself once a second from
 * ApplicationBase.getCurrentTime and publishes that same time to TimeOffsetLiveData. Attaching
 * starts the tick loop on a new Handler. Detaching removes pending ticks and sets detached so a
 * tick already running does not post again. refresh only re-reads the show-date setting, which
 * takes effect on the next tick.
 */
package team.anterra.player.ui.widgets;

import android.content.Context;
import android.os.Handler;
import androidx.appcompat.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.widget.DigitalClock;

import java.util.TimeZone;

import app.ui.AppSettings;
import app.ui.DateTimeUtils;
import app.ui.FontApplier;
import app.ui.TimeOffsetLiveData;

import team.anterra.player.ApplicationBase;

public class TimezoneDigitalClock extends AppCompatTextView {
    public Runnable tickRunnable;
    public Handler handler;
    public boolean detached = false;
    public RelativeSizeSpan smallSpan;
    public boolean showDate = false;

    public TimezoneDigitalClock(Context context) {
        super(context);
        createSpan();
    }

    public TimezoneDigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        createSpan();
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return DigitalClock.class.getName();
    }

    @Override
    public void onAttachedToWindow() {
        detached = false;
        super.onAttachedToWindow();
        handler = new Handler();

        FontApplier.applyStyle(this, FontApplier.FontStyle.wide_light);
        this.setAllCaps(false);

        updateShowDate();

        // Each run reposts itself with a 1000 ms delay, so the view ticks about once a second
        // until detached. The first run happens synchronously right after creation.
        tickRunnable = new Runnable() {
            @Override
            public void run() {
                if (detached) {
                    // stop ticking once detached
                    return;
                }
                final long now = ApplicationBase.getCurrentTime();

                if (showDate) {
                    String dateTimeString = DateTimeUtils.formatTime(now).concat("\n")
                            .concat(DateTimeUtils.formatDate(now));
                    Spannable spannableStr = new SpannableString(dateTimeString);
                    // The small span runs from index 5 to the end. With a five-character time such
                    // as 12:34, it shrinks the newline and the date but not the time.
                    spannableStr.setSpan(smallSpan, 5, dateTimeString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    TimezoneDigitalClock.this.setText(spannableStr);
                } else {
                    TimezoneDigitalClock.this.setText(DateTimeUtils.formatTime(now));
                }
                // LiveData.setValue needs the main thread. This runs on the Handler created during
                // attach, which uses the attaching thread's looper.
                TimeOffsetLiveData.getInstance().setValue(now);
                handler.postDelayed(tickRunnable, 1000);
            }
        };
        tickRunnable.run();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(tickRunnable);
        detached = true;
    }

    private TimeZone getCurrentTimeZone() {
        return TimeZone.getDefault();
    }

    public final void createSpan() {
        // A factor of 0.46 renders the spanned text at a bit under half the clock's text size.
        smallSpan = new RelativeSizeSpan(0.46f);
    }

    public void updateShowDate() {
        showDate = AppSettings.isShowDate(getContext());
    }

    public void refresh() {
        updateShowDate();
    }
}

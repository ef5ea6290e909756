/*
 * Estimates the server's current time from one server timestamp and the local time at which it was
 * recorded. currentTime adds the local time elapsed since then, and isOutdated reports when that
 * record is more than a day old. The other getters and setters only forward to these.
 */
package app.ui;

import android.content.Context;

import java.io.Serializable;

import team.anterra.player.ApplicationBase;

public class ServerClock implements Serializable
{
    public long serverTime;
    public long localTime;

    public ServerClock(long serverTime)
    {
        this.serverTime = serverTime;
        this.localTime = System.currentTimeMillis();
    }

    /**
     * Starts from the application's server time.
     */
    public ServerClock(Context context)
    {
        this(ApplicationBase.serverTimeMillis());
    }

    /**
     * Sets the clock back to the application's server time.
     */
    public void sync(Context context)
    {
        setServerTime(ApplicationBase.serverTimeMillis());
    }

    public boolean isOutdated()
    {
        long millis = System.currentTimeMillis() - getLocalTime();
        // 86400000 ms is 24 hours.
        return millis > 86400000L;
    }

    public void setServerTime(long serverTime)
    {
        this.serverTime = serverTime;
        this.localTime = System.currentTimeMillis();
    }

    public Long currentTime()
    {
        // E.g. server time 5000 recorded at local 1000 reads 5600 at local 1600.
        return Long.valueOf(serverTime + System.currentTimeMillis() - localTime);
    }

    public long getLocalTime()
    {
        return localTime;
    }

    public Long getTime()
    {
        return currentTime();
    }

    public long getNow()
    {
        return currentTime();
    }

    public boolean isExpired()
    {
        return isOutdated();
    }

    public void setTime(Long serverTime)
    {
        setServerTime(serverTime);
    }
}

/*
 * A MutableLiveData holding AppBlock values, adding nothing of its own.
 */
package app.ui;

import androidx.lifecycle.MutableLiveData;

public class ChannelLiveData extends MutableLiveData<AppBlock>
{
    public ChannelLiveData() {}
}

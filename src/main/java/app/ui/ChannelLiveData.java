package app.ui;

import android.arch.lifecycle.MutableLiveData;

/**
 * LiveData holding the current AppBlock. It adds nothing to MutableLiveData.
 */
public class ChannelLiveData extends MutableLiveData<AppBlock>
{
    public ChannelLiveData() {}
}

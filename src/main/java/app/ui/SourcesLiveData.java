/*
 * Holds the list of saved SourceInfo entries as a lazily created singleton LiveData. Reads are
 * served from ChannelsLiveData's source list. addSource builds a new list with the added entry at
 * the front, without duplicates and within the configured maximum, then posts it and saves it
 * through AppSettings.
 */
package app.ui;

import androidx.lifecycle.MutableLiveData;
import android.content.Context;
import androidx.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;

import team.anterra.player.ApplicationBase;

public class SourcesLiveData extends MutableLiveData<ArrayList<SourceInfo>> {
    public static SourcesLiveData instance;

    public SourcesLiveData() {
        // True when no source keys are saved. The initial value is set only when keys exist, with
        // setValue on the main thread and postValue elsewhere.
        boolean enabled = AppSettings.loadSourceKeys(ApplicationBase.getAppContext()).isEmpty();
        ChannelsLiveData companion = ChannelsLiveData.getInstance();
        if (!enabled) {
            if (AndroidUtils.isMainThread()) {
                setValue(companion.getSourceList());
            } else {
                postValue(companion.getSourceList());
            }
        }
    }

    public static SourcesLiveData getSources() {
        return getInstance();
    }

    public static SourcesLiveData getInstance() {
        if (SourcesLiveData.instance == null) {
            SourcesLiveData.instance = new SourcesLiveData();
        }
        return SourcesLiveData.instance;
    }

    @Override
    @Nullable
    public ArrayList<SourceInfo> getValue() {
        return ChannelsLiveData.getInstance().getSourceList();
    }

    public synchronized void addSource(SourceInfo sourceInfo) {
        if (sourceInfo != null) {
            Context appContext = ApplicationBase.getAppContext();
            ArrayList<SourceInfo> value = getValue();
            if (value != null) {
                ArrayList arrayList = new ArrayList(value);
                int maxSources = AppSettings.getMaxSources(appContext);
                arrayList.remove(sourceInfo);
                for (SourceInfo sourceInfo2 : value) {
                    // An existing entry is also dropped when its URL matches the new one
                    // case-insensitively and either its login or its password matches, so
                    // re-adding a source with changed credentials replaces the old entry.
                    if (sourceInfo2 != null && !TextUtils.isEmpty(sourceInfo2.getUrl()) && !TextUtils.isEmpty(sourceInfo.getUrl()) && sourceInfo.getUrl().equalsIgnoreCase(sourceInfo2.getUrl()) && (sourceInfo.getLogin().equalsIgnoreCase(sourceInfo2.getLogin()) || sourceInfo.getPassword().equalsIgnoreCase(sourceInfo2.getPassword()))) {
                        arrayList.remove(sourceInfo2);
                    }
                }
                if (maxSources > 0) {
                    // When the copy holds exactly maxSources entries, the last one is dropped
                    // first. For example, with max 3, [A, B, C] plus D becomes [D, A, B].
                    if (arrayList.size() == maxSources) {
                        arrayList.remove(arrayList.get(maxSources - 1));
                    }
                    arrayList.add(0, sourceInfo);
                    postValue(arrayList);
                    AppSettings.setSources(appContext, arrayList);
                } else {
                    // A maximum of 0 or less posts an empty list and saves nothing.
                    postValue(new ArrayList<SourceInfo>());
                }
            } else {
                // With no current list, the new entry alone is posted and saved.
                ArrayList<SourceInfo> arrayList2 = new ArrayList<>();
                arrayList2.add(sourceInfo);
                postValue(arrayList2);
                AppSettings.setSources(appContext, arrayList2);
            }
        }
    }
}

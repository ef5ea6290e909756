package app.ui;

import androidx.lifecycle.MutableLiveData;

/**
 * One shared LiveData, created on the first getInstance call.
 */
public class SingletonLiveData extends MutableLiveData<EventSource> {
	public static SingletonLiveData instance;

	public static SingletonLiveData getInstance() {
		if (instance == null) {
			instance = new SingletonLiveData();
		}

		return instance;
	}
}

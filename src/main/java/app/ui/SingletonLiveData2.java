package app.ui;

import androidx.lifecycle.MutableLiveData;

public class SingletonLiveData2 extends MutableLiveData<ContactSource>{ 
    public static SingletonLiveData2 instance; 
    public SingletonLiveData2() {} 

    /**
     * Created on the first call. Every later call returns that same instance.
     */
    public static SingletonLiveData2 getInstance() {
	    if (instance == null) { 
		    instance = new SingletonLiveData2(); 
		} 
        return instance; 
    }
	
}

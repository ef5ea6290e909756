/*
 * Keeps one MutableLiveData of ContactSource in a static field, created on the first getInstance
 * call, so all callers of getInstance share one value holder.
 */
package app.ui;

import androidx.lifecycle.MutableLiveData;

public class ContactsLiveData extends MutableLiveData<ContactSource>{ 
    public static ContactsLiveData instance; 
    public ContactsLiveData() {} 

    /**
     * Created on the first call. Every later call returns that same instance.
     */
    public static ContactsLiveData getInstance() {
	    if (instance == null) { 
		    instance = new ContactsLiveData(); 
		} 
        return instance; 
    }
	
}

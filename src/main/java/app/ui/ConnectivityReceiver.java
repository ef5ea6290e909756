/*
 * Forwards each connectivity-change broadcast to one listener as a connected or disconnected call,
 * then refreshes the shared connection state.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

public class ConnectivityReceiver extends BroadcastReceiver {
	 public interface ConnectivityListener {
			void onDisconnected();
			void onConnected();
    }
	 
	 public ConnectivityListener listener;

	    public ConnectivityReceiver(ConnectivityListener listener) {
	        this.listener = listener;
	    }
	    @Override
	    public void onReceive(Context context, Intent intent) {
	       
	       try {
	        // A broadcast with a null action throws here and lands in the catch, as does any
	        // listener failure, so onReceive never lets an exception escape.
	        if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)&&listener!=null) {
	        	if (DeviceInfo.isNetworkConnected(context)) {
	        		listener.onConnected();
	        	} else {
	        		listener.onDisconnected();
	        	}
	        	
	        	ConnectionStateLiveData.updateConnectionState(context);
	        }
	       } catch (Exception e) {
	    	   e.printStackTrace();
	       }
	    }
}

/*
 * Bound service whose every bind creates a new AccountAuthenticator and returns its binder to the
 * caller.
 */
package team.anterra.player.classes;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.ui.AccountAuthenticator;

public class AuthenticatorService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        AccountAuthenticator auth = new AccountAuthenticator(this);
        return auth.getIBinder();
    }
}

package com.symetia.ceibaii;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;

import com.symetia.ceibaii.entity.LoginUserEntity;
import com.symetia.ceibaii.entity.ServerEntity;
import com.symetia.ceibaii.entity.UserEntity;
import com.symetia.ceibaii.fragment.FragmentLogin;
import com.symetia.ceibaii.utils.LogManager;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;

/**
 * The launcher: shows FragmentLogin and, attached to CeibaiiLocalService, gets the result of a
 * login from it. It stays under the main screen and attached while it lives, since the service
 * shows every server error (a tree error, a forced logout) through it; logout comes back to it.
 */
public class LoginActivity extends FragmentActivity {
    private static final String TAG = "LoginActivity";

    private CeibaiiLocalService mCeibaiiLocalService;

    /**
     * Error toasts shown for the current login attempt; the service shows one only while it is 0.
     */
    private int count = 0;

    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mCeibaiiLocalService = ((CeibaiiLocalService.LocalBinder) service).getService();
            mCeibaiiLocalService.setmLoginActivity(LoginActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mCeibaiiLocalService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogManager.d(TAG, "onCreate()");
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new FragmentLogin(), "fragmentlogin").commit();
        } else if (getFragmentManager().findFragmentByTag("LOGIN") != null) {
            // A login still pending gets a new dialog from the service once this activity attaches.
            getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("LOGIN")).commit();
        }
        Intent i = new Intent();
        i.setAction("com.symetia.ceibaii.CEIBAII_SERVICE");
        i.setPackage("com.symetia.ceibaiilite");
        bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        if (mCeibaiiLocalService != null) {
            mCeibaiiLocalService.setmLoginActivity(null);
        }
        unbindService(mServiceConnection);
        super.onDestroy();
    }

    public CeibaiiLocalService getmCeibaiiLocalService() {
        return mCeibaiiLocalService;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Called by the service, on any thread, when the server accepts the login: the server and user
     * go into the history, and the main screen opens on top of this one.
     */
    public void onLoginCompleted() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginUserEntity user = CeibaiiApplication.getInstance().getmLoginUserEntity();
                if (user != null) {
                    SharedPreferencesUtil.getInstance().saveServer(
                            new ServerEntity(user.getServerIp(), String.valueOf(user.getServerPort())));
                    SharedPreferencesUtil.getInstance().saveUser(new UserEntity(user.getUserName()));
                }
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
            }
        });
    }
}

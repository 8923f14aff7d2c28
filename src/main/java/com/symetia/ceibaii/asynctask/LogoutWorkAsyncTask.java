/*
 * Logs out of the server in the background behind a progress dialog. The constructor snapshots the
 * API object and handle from the application. doInBackground unregisters the IO listener, calls
 * LogoutServer and then clears both values in the application. The result code is only logged and
 * is not passed back to the activity.
 */
package com.symetia.ceibaii.asynctask;

import android.os.AsyncTask;

import com.ceiba.apis.CeibaAPIs;
import com.symetia.ceibaii.CeibaiiApplication;
import com.symetia.ceibaii.MainActivity;
import com.symetia.ceibaii.fragment.FragmentProgressBarDialog;
import com.symetia.ceibaii.utils.LogManager;

public class LogoutWorkAsyncTask extends AsyncTask<Integer, Integer, Integer>
{
    private static final String TAG = "LogoutWorkAsyncTask";

    private MainActivity activity;

    private String title;

    private FragmentProgressBarDialog mFragmentProgressBarDialog;

    private CeibaiiApplication myApp;

    private CeibaAPIs mAPIs;

    /**
     * A handle of 0 means there is no session, and doInBackground then returns -1 without calling
     * the server.
     */
    private int mAPIsHandle;
    
    public LogoutWorkAsyncTask(MainActivity activity, String title)
    {
        this.activity = activity;
        this.title = title;
        myApp = CeibaiiApplication.getInstance();
        mAPIs = myApp.getmAPIs();
        mAPIsHandle = myApp.getmAPIsHandle();
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        mFragmentProgressBarDialog = new FragmentProgressBarDialog(title);
        // Any exception while showing the dialog is ignored, so the logout still proceeds.
        try
        {
            mFragmentProgressBarDialog.show(activity.getFragmentManager(), "LOGOUT");
        }
        catch (Exception e)
        {

        }
    }

    @Override
    protected Integer doInBackground(Integer... params)
    {
        int ret = -1;
        if (mAPIs == null || mAPIsHandle == 0)
        {
            return ret;
        }
        LogManager.d(TAG, "doInBackground()");
        // Runs before LogoutServer. The cleanup below happens whatever LogoutServer returns.
        myApp.unregisterIOListener();
        ret = mAPIs.LogoutServer(mAPIsHandle);
        // Both values are cleared in the application regardless of ret, so even a failed logout
        // leaves no stored handle or API object.
        mAPIsHandle = 0;
        myApp.setmAPIsHandle(mAPIsHandle);
        mAPIs = null;
        myApp.setmAPIs(mAPIs);
        LogManager.d(TAG, "doInBackground(void)");
        return ret;
    }

    @Override
    protected void onPostExecute(Integer result)
    {
        super.onPostExecute(result);
        LogManager.d(TAG, "result=" + result);
        try
        {
            // Any failure to dismiss is only printed, so the result is still logged above.
            mFragmentProgressBarDialog.dismiss();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}

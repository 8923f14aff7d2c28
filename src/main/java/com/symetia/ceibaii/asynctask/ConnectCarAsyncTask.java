/*
 * Opens a device connection in the background while a progress dialog is shown, then hands the
 * result map to the main activity. onPreExecute shows the dialog. doInBackground stops any running
 * preview, closes the current device handle, clears the stored connected-car info and opens a new
 * handle from ten string parameters. onPostExecute stores the result, passes it on and dismisses
 * the dialog. setActivity keeps the task usable across an activity being replaced: null dismisses
 * the dialog, and a new activity gets the dialog back while the task runs, or gets the stored
 * result once it has finished.
 */
package com.symetia.ceibaii.asynctask;

import android.os.AsyncTask;

import com.symetia.ceibaii.CeibaiiApplication;
import com.symetia.ceibaii.MainActivity;
import com.symetia.ceibaii.common.ErrorCode;
import com.symetia.ceibaii.fragment.FragmentProgressBarDialog;
import com.symetia.ceibaii.utils.LogManager;
import com.symetia.videoview.biz.BaseBiz;
import com.symetia.videoview.utils.VideoPreviewControl;

import java.util.Map;

public class ConnectCarAsyncTask extends AsyncTask<String, String, Map<String, Object>>
{
    private static final String TAG = "ConnectCarAsyncTask";

    /**
     * May be null while detached. In that case notifyActivityTaskCompleted does nothing, and the
     * result waits in the result field.
     */
    private MainActivity activity;

    private String title;

    private FragmentProgressBarDialog mFragmentProgressBarDialog;

    private boolean isOpenVideo;

    private boolean isChangeConnDev;

    private CeibaiiApplication myApp;

    private VideoPreviewControl mVideoPreviewControl;

    /**
     * Set in onPostExecute and read by setActivity to choose between showing the dialog again and
     * delivering the stored result.
     */
    private boolean isCompleted;

    private Map<String, Object> result;

    public ConnectCarAsyncTask(MainActivity activity, String title, boolean isOpenVideo, boolean isChangeConnDev)
    {
        this.activity = activity;
        this.title = title;
        this.isOpenVideo = isOpenVideo;
        this.isChangeConnDev = isChangeConnDev;
        mVideoPreviewControl = VideoPreviewControl.getInstance();
        myApp = CeibaiiApplication.getInstance();
    }

    public void setActivity(MainActivity activity)
    {
        if (activity == null)
        {
            // Relies on the dialog already existing, which holds once onPreExecute has run.
            mFragmentProgressBarDialog.dismiss();
        }
        this.activity = activity;
        if (this.activity != null)
        {
            // The dialog is recreated on the new activity's fragment manager only while the
            // connection is still running.
            if (!this.isCompleted)
            {
                mFragmentProgressBarDialog = new FragmentProgressBarDialog(this.title);
                mFragmentProgressBarDialog.show(this.activity.getFragmentManager(), "connect");
            }
        }
        if (this.isCompleted)
        {
            // A reattached activity receives the result that came while it was away.
            notifyActivityTaskCompleted(this.result);
        }
    }

    private void notifyActivityTaskCompleted(Map<String, Object> result)
    {
        if (null != activity)
        {
            activity.onConnectCarCompleted(result);
        }
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        mFragmentProgressBarDialog = new FragmentProgressBarDialog(title);
        mFragmentProgressBarDialog.show(activity.getFragmentManager(), "connect");
    }

    @Override
    protected Map<String, Object> doInBackground(String... params)
    {
        mVideoPreviewControl.stopVideoInAsyncTask();
        BaseBiz.mDvrNet.CloseDeviceHandle();
        myApp.setmConnectedCarInfoEntity(null);
        // params must hold at least ten entries, and a shorter array throws here. Entries 0 and 2
        // are addresses, 4 must parse as an integer, 5 to 7 go to GetDeviceHandle, and 8 and 9 are
        // only copied into the result.
        LogManager.d(TAG, "params[0]=" + params[0] + " params[1]=" + params[1] + " params[2]=" + params[2] + " params[3]=" + params[3] + " params[4]="
                + params[4] + " params[5]=" + params[5] + " params[6]=" + params[6] + " params[7]=" + params[7] + " params[8]=" + params[8] + " params[9]="
                + params[9]);
        String regIP = params[0];
        String transIP = params[2];
        // Any port suffix is dropped because the ports come from the application. For example,
        // "host:6608" becomes "host".
        if (regIP.contains(":"))
            regIP = regIP.split(":")[0];
        if (transIP.contains(":"))
            transIP = transIP.split(":")[0];
        Map<String, Object> resultMap = BaseBiz.mDvrNet.GetDeviceHandle(regIP, myApp.getMsgPort(), transIP, myApp.getGtPort(), Integer.valueOf(params[4]),
                params[5], params[6], params[7]);
        // The handle map must contain an Integer under errorcode. A missing entry makes this
        // unboxing throw.
        int ret = (Integer) resultMap.get("errorcode");
        // Success or failure only changes the log line. The map is returned either way, and
        // errorcode stays in it for the receiver.
        if (ret == ErrorCode.ERR_CLTDA_SUCCESS.getCode())
        {
            LogManager.d(TAG, params[6] + " " + "连接成功");
        }
        else
        {
            LogManager.d(TAG, params[6] + " " + "连接失败");
        }

        // These entries copy request details into the result so the receiver has them without the
        // original parameters: entries 5 and 8, both flags, and entry 9 still as a string.
        resultMap.put("failid", params[5]);
        resultMap.put("failname", params[8]);
        resultMap.put("openvideo", isOpenVideo);
        resultMap.put("changeconndev", isChangeConnDev);
        resultMap.put("channelcount", params[9]);
        return resultMap;
    }

    @Override
    protected void onPostExecute(Map<String, Object> result)
    {
        super.onPostExecute(result);
        LogManager.d(TAG, "result=" + result);
        // Stored before notifying so a later setActivity can deliver the same result to a
        // reattached activity.
        this.isCompleted = true;
        this.result = result;
        notifyActivityTaskCompleted(result);
        if (mFragmentProgressBarDialog != null)
        {
            mFragmentProgressBarDialog.dismiss();
        }
    }
}

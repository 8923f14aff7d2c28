/*
 * Bound Android service that takes session callbacks from CeibaAPIs and passes login, device-tree,
 * online-status and alarm results to whichever LoginActivity or MainActivity is attached.
 * receviceSessionInfo branches on the command number, and tree and status parsing run on async
 * tasks that report back through onParseTreeInfoTaskCompleted and onParseOLStatusTaskCompleted.
 * Paired started/completed flags keep a result that arrives while no activity is attached, so
 * setmLoginActivity or setmMainActivity can hand it over later. The same flags let a progress
 * dialog be shown again on a newly attached activity. The handler runs 20-second login and
 * tree-loading timeouts, shows error toasts and polls collected alarms every 3 seconds.
 */
package com.symetia.ceibaii;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.ceiba.apis.CeibaAPIs;
import com.ceiba.apis.IRegisterIOTCListener;
import com.symetia.ceibaii.asynctask.ParseOLStatusAsyncTask;
import com.symetia.ceibaii.asynctask.ParseTreeInfoAsyncTask;
import com.symetia.ceibaii.common.ErrorCode;
import com.symetia.ceibaii.fragment.FragmentProgressBarDialog;
import com.symetia.ceibaii.utils.LogManager;
import com.symetia.ceibaiilite.R;
import com.symetia.treeview.helper.Node;
import com.symetia.videoview.biz.BaseBiz;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IRegisterIOTCListener so that registerIOListener can register this instance with
 * CeibaAPIs as the receiver of receviceSessionInfo.
 */
public class CeibaiiLocalService extends Service implements IRegisterIOTCListener {

    private static final String TAG = "CeibaiiLocalService";

    /**
     * Each dialog reference is kept so it can be dismissed when its activity detaches or its task
     * ends, and it is set to null after dismissal so a second hide does nothing.
     */
    private FragmentProgressBarDialog mLoginFragmentProgressBarDialog = null;
    private FragmentProgressBarDialog mLoadingTreeFragmentProgressBarDialog = null;

    /**
     * Each task has a Started flag, meaning it is in flight and its dialog should be visible, and
     * a Completed flag, meaning a result is ready but not yet delivered; the notify methods clear
     * Completed only when an activity actually received the result.
     */
    private boolean isLoginTaskStarted = false;
    private boolean isLoginTaskCompleted = false;
    private boolean isLoadingTreeTaskStarted = false;
    private boolean isLoadingTreeTaskCompleted = false;
    private boolean isParseOLStatusTaskStarted = false;
    private boolean isParseOLStatusTaskCompleted = false;
    
    /**
     * Set through the setters and null while no activity is attached; every notify and show method
     * checks for null first.
     */
    private LoginActivity mLoginActivity = null;
    private MainActivity mMainActivity = null;
    
    /**
     * Latest parsed tree, which can be null after a failed load; it is also the lock held while
     * MainActivity consumes it.
     */
    private List<Node> mTreeList = null;
    private Map<String, Integer> olStatusMap = null;
    /**
     * Device identifiers taken from the "d" field of alarm messages since the last poll; both
     * adding and draining synchronize on this set.
     */
    private Set<String> alarmSet = new HashSet<String>();
    private final IBinder mBinder = new LocalBinder();
    
    
    /**
     * Values of Message.what handled by the handler below.
     */
    private static final int MSG_LOGIN_TIMEOUT = 1;
    private static final int MSG_LOADINGTREE_TIMEOUT = 2;
    private static final int MSG_UPDATE_ALARM_STATE = 3;
    private static final int MSG_HANDLE_ERRORCODE = 4;
    
    /**
     * Created without an explicit Looper, so it is bound to the thread that constructs the
     * service, and the toasts and dialog calls below run there.
     */
    public Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            
            switch(msg.what) {
            case MSG_HANDLE_ERRORCODE:
                // Shows the toast only while the login activity's counter is zero and then
                // increments it, so a burst of error codes produces a single toast until that
                // counter returns to zero; without an attached login activity no toast appears.
                if (mLoginActivity != null && mLoginActivity.getCount() == 0) {
                    mLoginActivity.setCount(mLoginActivity.getCount() + 1);
                    Toast.makeText(getApplicationContext(), ErrorCode.parseCode(msg.arg1), Toast.LENGTH_SHORT).show();
                }
                break;
                
            case MSG_LOGIN_TIMEOUT:
                // Acts only if login is still pending; the success, failure and forced-logout
                // branches clear the flag and remove this message.
                if (isLoginTaskStarted) {
                    isLoginTaskStarted = false;
                    Toast.makeText(getApplicationContext(), ErrorCode.parseCode(ErrorCode.ERR_CLTDA_LOGIN_TIMEOUT.getCode()), Toast.LENGTH_SHORT).show();
                    
                    hideLoginDialog();
                }
                break;
                
            case MSG_LOADINGTREE_TIMEOUT:
                if (isLoadingTreeTaskStarted) {
                    isLoadingTreeTaskStarted = false;
                    // Delivers whatever tree is stored before hiding the dialog; if mTreeList is
                    // null nothing reaches MainActivity.
                    notifyMainActivityLoadingTreeTaskCompleted();
                    hideLoadingTreeDialog();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.main_loading_timeout), Toast.LENGTH_SHORT).show();
                }
                break;
            
            case MSG_UPDATE_ALARM_STATE:
                notifyMainActivityUpdateAlarmState();
                // Polling reschedules itself 3000 ms ahead, so the loop continues until
                // removeMessages runs in onDestroy, unregisterIOListener or
                // onParseTreeInfoTaskCompleted.
                handler.sendEmptyMessageDelayed(MSG_UPDATE_ALARM_STATE, 3000);
                break;
                
            }
        }
        
    };
    
    @Override
    public IBinder onBind(Intent intent) {
        LogManager.i(TAG, "onBind()");
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogManager.i(TAG, "onCreate()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogManager.i(TAG, "onDestroy()");
        
        // Stops the alarm poll so the handler posts nothing after destruction, and detaches from
        // the shared API object only if the application still holds one.
        handler.removeMessages(MSG_UPDATE_ALARM_STATE);
        alarmSet.clear();
        if (olStatusMap != null) {
            olStatusMap.clear();
        }
        if (mTreeList != null) {
            mTreeList.clear();
        }
        
        if (CeibaiiApplication.getInstance().getmAPIs() != null) {
            CeibaiiApplication.getInstance().getmAPIs().unregisterIOListener(this);
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        LogManager.i(TAG, "onStart()");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogManager.i(TAG, "onStartCommand()");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogManager.i(TAG, "onUnbind()");
        return super.onUnbind(intent);
    }
    
    public void registerIOListener(CeibaAPIs mAPIs) {
        LogManager.i(TAG, "registerIOListener()");
        // From here on, CeibaAPIs delivers session events to receviceSessionInfo.
        mAPIs.registerIOListener(this);
    }
    
    public void unregisterIOListener(CeibaAPIs mAPIs) {
        // Besides stopping the poll, this sets the tree and status to null rather than only
        // clearing them, so a later setmMainActivity has nothing left to deliver.
        handler.removeMessages(MSG_UPDATE_ALARM_STATE);
        LogManager.i(TAG, "unregisterIOListener()");
        mAPIs.unregisterIOListener(this);
        if (mTreeList != null) {
            mTreeList.clear();
            mTreeList = null;
        }
        if (olStatusMap != null) {
            olStatusMap.clear();
            olStatusMap = null;
        }
        alarmSet.clear();
    }
    
    public LoginActivity getmLoginActivity() {
        return mLoginActivity;
    }
    
    public void setmLoginActivity(LoginActivity mLoginActivity) {
        
        // Detaching passes null and dismisses the login dialog, attaching during a pending login
        // rebuilds the dialog on the new activity, and a login that finished while detached is
        // delivered now. For example, cmd 2 arrives while no login activity is attached: Completed
        // stays true, and the next setmLoginActivity(activity) calls onLoginCompleted and clears
        // it.
        LogManager.d(TAG, "mLoginActivity=" + mLoginActivity);
        
        if (mLoginActivity == null) {
            if (mLoginFragmentProgressBarDialog != null) {
                try {
                    mLoginFragmentProgressBarDialog.dismiss();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } finally {
                    mLoginFragmentProgressBarDialog = null;
                }
            }
        }
        
        // Assigned after the detach cleanup and before the re-show, so the dialog is built from
        // the newly attached activity.
        this.mLoginActivity = mLoginActivity;
        
        if (null != mLoginActivity && isLoginTaskStarted) {
                mLoginFragmentProgressBarDialog = new FragmentProgressBarDialog(mLoginActivity.getResources().getString(R.string.progressbar_dialog_login));
                try {
                    mLoginFragmentProgressBarDialog.show(mLoginActivity.getFragmentManager(), "LOGIN");
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
        
        if (!isLoginTaskStarted && isLoginTaskCompleted) {
            notifyLoginActivityLoginTaskCompleted();
        }
    }
    
    private void notifyLoginActivityLoginTaskCompleted() {
        // With no activity attached, Completed stays true for the next setmLoginActivity.
        if (mLoginActivity != null) {
            mLoginActivity.onLoginCompleted();
            isLoginTaskCompleted = false;
        }
    }
    
    public void showLoginDialog() {

        // Does nothing without an attached login activity: no flags change and no timeout is
        // scheduled.
        if (mLoginActivity != null) {
            isLoginTaskStarted = true;
            isLoginTaskCompleted = false;
            mLoginFragmentProgressBarDialog = new FragmentProgressBarDialog(mLoginActivity.getResources().getString(R.string.progressbar_dialog_login));
            try {
                mLoginFragmentProgressBarDialog.show(mLoginActivity.getFragmentManager(), "LOGIN");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Login timeout of 20000 ms (20 s); commands 1, 2 and 3 remove it early.
            handler.sendEmptyMessageDelayed(MSG_LOGIN_TIMEOUT, 20000);
        }
    }
    
    public void hideLoginDialog() {

        if (mLoginFragmentProgressBarDialog != null) {
            try {
                mLoginFragmentProgressBarDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mLoginFragmentProgressBarDialog = null;
            }
        }
    }
    
    public MainActivity getmMainActivity() {
        return mMainActivity;
    }
    
    public void setmMainActivity(MainActivity mMainActivity) {
        
        // Works like setmLoginActivity, but also delivers any completed online-status result
        // besides the tree.
        LogManager.d(TAG, "mMainActivity=" + mMainActivity);
        
        if (mMainActivity == null) {
            if (mLoadingTreeFragmentProgressBarDialog != null) {
                try {
                    mLoadingTreeFragmentProgressBarDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    mLoadingTreeFragmentProgressBarDialog = null;
                }
            }
        }
        
        this.mMainActivity = mMainActivity;
        
        if (null != mMainActivity && isLoadingTreeTaskStarted) {
            mLoadingTreeFragmentProgressBarDialog = new FragmentProgressBarDialog(mMainActivity.getResources().getString(R.string.progressbar_dialog_loading_tree));
            try {
                mLoadingTreeFragmentProgressBarDialog.show(mMainActivity.getFragmentManager(), "Loading");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        if (!isLoadingTreeTaskStarted && isLoadingTreeTaskCompleted) {
            notifyMainActivityLoadingTreeTaskCompleted();
        }
        
        if (!isParseOLStatusTaskStarted && isParseOLStatusTaskCompleted) {
            notifyMainActivityParseOLStatusTaskCompleted();
        }
    }
    
    private void notifyMainActivityLoadingTreeTaskCompleted() {
        // If no tree is stored, for instance after a failed load, nothing is delivered and
        // Completed stays true.
        if (mMainActivity != null && mTreeList != null) {
            synchronized (mTreeList) {
                mMainActivity.onParseTreeInfoTaskCompleted(mTreeList);
            }
            isLoadingTreeTaskCompleted = false;
        }
    }
    
    private void notifyMainActivityParseOLStatusTaskCompleted() {
        // The map is delivered only when both it and MainActivity exist; otherwise Completed is
        // left for setmMainActivity.
        if (mMainActivity != null && olStatusMap != null) {
            mMainActivity.updateTreeOLStatus(olStatusMap);
            isParseOLStatusTaskCompleted = false;
        }
    }
    
    public void onParseTreeInfoTaskCompleted(List<Node> mTreeDatasList) {
        
        LogManager.d(TAG, "onParseTreeInfoTaskCompleted()");
        handler.removeMessages(MSG_LOADINGTREE_TIMEOUT);
        // Removing pending polls before queueing a new one keeps one poll chain running even when
        // the tree is reloaded.
        handler.removeMessages(MSG_UPDATE_ALARM_STATE);
        handler.sendEmptyMessageDelayed(MSG_UPDATE_ALARM_STATE, 3000);
        mTreeList = mTreeDatasList;
        isLoadingTreeTaskStarted = false;
        isLoadingTreeTaskCompleted = true;
        notifyMainActivityLoadingTreeTaskCompleted();
        hideLoadingTreeDialog();
    }

    public void onParseOLStatusTaskCompleted(Map<String, Integer> map) {
        // Receives the map built by ParseOLStatusAsyncTask and tries to deliver it at once.
        olStatusMap = map;
        notifyMainActivityParseOLStatusTaskCompleted();
        isParseOLStatusTaskStarted = false;
        isParseOLStatusTaskCompleted = true;
    }
    
    public void showLoadingTreeDialog() {
    
        // Does nothing without an attached MainActivity; otherwise it marks loading as started and
        // arms the 20000 ms loading timeout.
        if (mMainActivity != null) {
            isLoadingTreeTaskStarted = true;
            isLoadingTreeTaskCompleted = false;
            mLoadingTreeFragmentProgressBarDialog = new FragmentProgressBarDialog(mMainActivity.getResources().getString(R.string.progressbar_dialog_loading_tree));
            try {
                mLoadingTreeFragmentProgressBarDialog.show(mMainActivity.getFragmentManager(), "Loading");
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessageDelayed(MSG_LOADINGTREE_TIMEOUT, 20000);
            
        }
    }
    
    public void hideLoadingTreeDialog() {
        if (mLoadingTreeFragmentProgressBarDialog != null) {
            try {
                mLoadingTreeFragmentProgressBarDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mLoadingTreeFragmentProgressBarDialog = null;
            }
        }
    }
    
    private void notifyMainActivityUpdateAlarmState() {
        // Hands the collected identifiers to MainActivity and empties the set under the same lock;
        // without MainActivity, alarms keep accumulating until one is attached.
        if (mMainActivity != null) {
            synchronized (alarmSet) {
                mMainActivity.updateTreeAlarmStatus(alarmSet);
                alarmSet.clear();
            }
        }
    }
    
    public class LocalBinder extends Binder {
        /**
         * Returns the enclosing service instance, so binding clients call its public methods
         * directly.
         */
        CeibaiiLocalService getService() {
            return CeibaiiLocalService.this;
        }
    }
    
    @Override
    public void receviceSessionInfo(int cmd, byte[] datas, int len) {
        
        // Decodes the first len bytes as UTF-8 and branches on cmd: 1 forced logout, 2 login
        // success, 3 login failure, 5 alarms, 10 keyed responses, 11 online status. Values with no
        // handling are only logged.
        boolean isToast = false;
        String command = new String(datas, 0, len, Charset.forName("utf-8"));
        LogManager.d(TAG, "cmd=" + cmd + "\ncommand=" + command);
        if(cmd == 88){
            Log.e(TAG, "qinjie "+command);
        }
        
        // forced logout
        if (cmd == 1) {
            
            // A forced logout ends a pending login and logs out the main screen; the toast is
            // queued only if at least one of these happened.
            if (isLoginTaskStarted) {
                isLoginTaskStarted = false;
                isLoginTaskCompleted = false;
                isToast = true;
                
                hideLoginDialog();
            }
            
            if (mMainActivity != null) {
                mMainActivity.settingLogOut();
                isToast = true;
            }
            
            if (isToast) {
                handler.removeMessages(MSG_LOGIN_TIMEOUT);
                
                // The error is passed to the handler, so MSG_HANDLE_ERRORCODE shows the toast on
                // the handler's thread.
                Message msg = new Message();
                // The toast text comes from ErrorCode.parseCode on the handler thread.
                msg.arg1 = ErrorCode.ERR_CLTDA_FORCED_LOGOUT.getCode();
                msg.what = MSG_HANDLE_ERRORCODE;
                handler.sendMessage(msg);
            }
            
        } 
        
        // login succeeded
        else if (cmd == 2) {
            
            isLoginTaskStarted = false;
            isLoginTaskCompleted = true;
            
            CeibaiiApplication apps = CeibaiiApplication.getInstance();
            CeibaAPIs mAPIs = apps.getmAPIs();
            if (mAPIs != null) {
                // Requests balance info; the cmd 10 branch keyed "getbalanceinfo" is where msg and
                // gt ports are read.
                mAPIs.GetBalanceInfo(apps.getmAPIsHandle());
            }
            // Notifies before hiding the dialog; with no login activity attached, Completed stays
            // true for setmLoginActivity.
            notifyLoginActivityLoginTaskCompleted();
            hideLoginDialog();
            
            handler.removeMessages(MSG_LOGIN_TIMEOUT);
        
        } 
        
        // login failed
        else if (cmd == 3) {
            
            // Flags are reset only if a login was pending, but the JSON errorcode below is
            // forwarded either way.
            if (isLoginTaskStarted) {
                isLoginTaskStarted = false;
                isLoginTaskCompleted = false;
                
                hideLoginDialog();
                handler.removeMessages(MSG_LOGIN_TIMEOUT);
                
            }
            
            try {
                // The payload must be a JSON object; without "errorcode" no toast appears, and
                // malformed JSON is printed and otherwise ignored.
                JSONObject ret = new JSONObject(command);
                
                if (ret.has("errorcode")) {

                    int errorCode = ret.getInt("errorcode");
                    
                    Message msg = new Message();
                    msg.arg1 = errorCode;
                    msg.what = MSG_HANDLE_ERRORCODE;
                    handler.sendMessage(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
        } 
        
        else if (cmd == 4) {
        
        } 
        
        // alarm notifications
        else if (cmd == 5) {
            
            try {
                // The payload is a JSON array. Elements without "d" are skipped, and the set drops
                // duplicates, so [{"d":"A"},{"d":"A"},{"x":1}] leaves just "A" for the next poll.
                JSONArray data = new JSONArray(command);
                for (int i = 0; i < data.length(); ++i) {
                    JSONObject alarm = data.getJSONObject(i);
                    
                    if (alarm.has("d")) {
                        synchronized (alarmSet) {
                            alarmSet.add(alarm.getString("d"));
                        }
                    }
                }
                
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } 
        
        else if (cmd == 6) {
            
        } 
        
        else if (cmd == 7) {
            
            try {
                JSONArray resp = new JSONArray(command);
                for (int i = 0; i < resp.length(); ++i) {
                    JSONObject alarm = resp.getJSONObject(i);
                
                    if (alarm.has("d")) {
                        
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } 
        
        // responses to requests, identified by "key"
        else if (cmd == 10) {
            
            try {
                // Responses are told apart by "key"; unknown keys and objects without one are
                // ignored.
                JSONObject ret = new JSONObject(command);
                
                if (ret.has("key")) {

                    String key = ret.getString("key");
                    
                    if (key.contentEquals("getdevsitetree")) {
                        
                        if (ret.has("response")) {
                            JSONObject resp = ret.getJSONObject("response");
                            if (resp.has("errorcode")) {
                                // A non-success errorcode shows a toast and ends loading with a
                                // null tree; the response is not parsed as a tree.
                                if (ErrorCode.ERR_CLTDA_SUCCESS.getCode() != resp.getInt("errorcode")) {
                                    
                                    int errorCode = resp.getInt("errorcode");
                                    
                                    Message msg = new Message();
                                    msg.arg1 = errorCode;
                                    msg.what = MSG_HANDLE_ERRORCODE;
                                    handler.sendMessage(msg);
                                    
                                    // Ends loading with a null tree, clearing the timeout and
                                    // dialog, and the return skips the parse task.
                                    onParseTreeInfoTaskCompleted(null);
                                    return;
                                }
                            }
                        }
                        
                        ParseTreeInfoAsyncTask parseTreeInfoTask = new ParseTreeInfoAsyncTask(this);
                        // The whole command string, not just "response", goes to the parser on the
                        // shared BaseBiz executor; the result comes back through
                        // onParseTreeInfoTaskCompleted.
                        parseTreeInfoTask.executeOnExecutor(BaseBiz.getMultiExe(), command);
                        
                    } else if (key.contentEquals("getbalanceinfo")) {
                        
                        if (ret.has("response")) {
                            JSONObject resp = ret.getJSONObject("response");
                            
                            CeibaiiApplication apps = CeibaiiApplication.getInstance();
                            // Each port is stored only if present, so a missing "msg" or "gt"
                            // entry leaves the previously stored port.
                            if (resp.has("msg")) {
                                if (resp.getJSONObject("msg").has("port")) {
                                    apps.setMsgPort(resp.getJSONObject("msg").getInt("port"));
                                }
                            }
                            if (resp.has("gt")) {
                                if (resp.getJSONObject("gt").has("port")) {
                                    apps.setGtPort(resp.getJSONObject("gt").getInt("port"));
                                }
                            }
                        }
                        
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
        } 
        
        // online status
        else if (cmd == 11) {
            
            // Marks status parsing as in flight; ParseOLStatusAsyncTask reports back through
            // onParseOLStatusTaskCompleted.
            isParseOLStatusTaskStarted = true;
            isParseOLStatusTaskCompleted = false;
            
            ParseOLStatusAsyncTask parseOLStatusAsyncTask = new ParseOLStatusAsyncTask(this);
            parseOLStatusAsyncTask.executeOnExecutor(BaseBiz.getMultiExe(), command);
            
        }
    }
    
    public void writeTxtToFile(String strcontent, String filePath, String fileName) {
        // Appends one line ending in CRLF to filePath plus fileName. The two are joined directly,
        // so filePath needs a trailing separator; an example is "/x/" with "a.txt" giving
        // "/x/a.txt".
        makeRootDirectory(filePath);

        String strFilePath = filePath + fileName;
        // 每次写入时，都换行写
        String strContent = strcontent + "\r\n";
        try {
            File file = new File(strFilePath);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // Mode "rwd" writes content synchronously to storage, and seeking to the current
            // length makes each write an append. getBytes uses the platform default charset.
            RandomAccessFile raf = new RandomAccessFile(file, "rwd");
            raf.seek(file.length());
            raf.write(strContent.getBytes());
            raf.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public File makeFilePath(String filePath, String fileName) {
        // Replaces any existing file with an empty one and returns the File even when creation
        // failed, leaving it null only if the constructor threw.
        File file = null;
        makeRootDirectory(filePath);
        try {
            file = new File(filePath + fileName);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }
    
 // Create the directory if it does not exist
 	public static void makeRootDirectory(String filePath) {
 		// mkdir creates only the last path component, so nothing is created when the parent is
 		// missing; writeTxtToFile also calls mkdirs on the file's parent for that case.
 		File file = null;
 		try {
 			file = new File(filePath);
 			if (!file.exists()) {
 				file.mkdir();
 			}
 		} catch (Exception e) {
 			e.printStackTrace();
 		}
 	}

}

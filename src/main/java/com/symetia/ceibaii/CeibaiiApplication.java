/*
 * Keeps app-wide state in one Application instance that screens reach through getInstance. This
 * state includes login data, connected vehicles, alarm lists, map markers, ports and view
 * settings, all read and replaced through plain getters and setters. On startup it binds to a
 * service action in a fixed package and keeps the local service once the connection arrives.
 * registerIOListener and unregisterIOListener pass the shared CeibaAPIs object to that service,
 * and unregistering also empties the alarm, marker and time collections and drops the login,
 * vehicle, expand and subscription data. deepClone copies a serializable object graph through an
 * in-memory byte stream.
 */
package com.symetia.ceibaii;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ceiba.apis.CeibaAPIs;
import com.google.android.gms.maps.model.Marker;
import com.symetia.ceibaii.entity.AlarmEntity;
import com.symetia.ceibaii.entity.ConnectedCarInfoEntity;
import com.symetia.ceibaii.entity.LoginUserEntity;
import com.symetia.ceibaii.entity.ServerEntity;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.videoview.R;
import com.symetia.videoview.common.VideoFrameType;
import com.symetia.videoview.utils.LogManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CeibaiiApplication extends Application {
    private static final String TAG = "CeibaiiApplication";
    /**
     * Static so any class can reach the running application without a Context; written once in
     * onCreate.
     */
    private static CeibaiiApplication me;

    /**
     * Stays null until onServiceConnected runs, which happens asynchronously after bindService in
     * onCreate; both listener methods dereference it.
     */
    private CeibaiiLocalService mCeibaiiLocalService;
    public static final boolean isDump = false;

    public int getMsgPort() {
        return msgPort;
    }

    public void setMsgPort(int msgPort) {
        this.msgPort = msgPort;
    }

    public int getGtPort() {
        return gtPort;
    }

    public void setGtPort(int gtPort) {
        this.gtPort = gtPort;
    }

    /**
     * 消息端口
     */
    private int msgPort;
    /**
     * 视频端口
     */
    private int gtPort;

    /**
     * Writes obj into a byte array with Java serialization and reads it back, so the result shares
     * no mutable objects with the input. The object and every object it reaches must be
     * Serializable, otherwise writeObject throws NotSerializableException, an IOException. For
     * example, an ArrayList of two serializable entities comes back as a new list holding two new
     * entities with equal field values.
     */
    public static Object deepClone(Object obj)throws IOException, OptionalDataException ,ClassNotFoundException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ObjectOutputStream oo = new ObjectOutputStream(bo);
        oo.writeObject(obj);
        ByteArrayInputStream bi = new ByteArrayInputStream(bo.toByteArray());
        ObjectInputStream oi = new ObjectInputStream(bi);
        return oi.readObject();
    }

    public int getRecordingchannel() {
        return recordingchannel;
    }

    public void setRecordingchannel(int recordingchannel) {
        this.recordingchannel = recordingchannel;
    }

    /**
     * Starts at 0 until a caller sets it.
     */
    private int recordingchannel = 0 ;

    public static CeibaiiApplication getInstance() {
        return me;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogManager.d(TAG, "onCreate()");

        // getInstance returns null until this assignment has run.
        me = this;
        // Read from resources at startup; setAppname can later replace this value.
        mAppName = getResources().getString(R.string.app_name);

        // Runs once per process, with the application as the context.
        SharedPreferencesUtil.initSharedPreference(me);

        Intent i = new Intent();
        i.setAction("com.symetia.ceibaii.CEIBAII_SERVICE");
        i.setPackage("com.symetia.ceibaiilite");
        // BIND_AUTO_CREATE creates the service if it is not running. The call returns before the
        // connection exists, so mCeibaiiLocalService is set later on the main thread.
        bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated processes, not on production devices, so this
        // unbind does not run there.
        unbindService(mServiceConnection);
        LogManager.d(TAG, "onTerminate()");
        super.onTerminate();
    }

    public int getCurrentOptions() {
        return currentOptions;
    }

    public void setCurrentOptions(int currentOptions) {
        this.currentOptions = currentOptions;
    }

    /**
     * Starts at 1 rather than 0 until a caller sets it.
     */
    private int currentOptions = 1;

    private boolean isOpen;

    private boolean isAllOpen;

    public boolean isOpen() {
        return isOpen;
    }

    public boolean isAllOpen() {
        return isAllOpen;
    }

    public void setAllOpen(boolean isAllOpen) {
        this.isAllOpen = isAllOpen;
    }

    public void setOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    /**
     * Null until setLoginList is called. Callers must handle a null list.
     */
    private List<ServerEntity> loginList = null;

    public List<ServerEntity> getLoginList() {
        return loginList;
    }

    public void setLoginList(List<ServerEntity> loginList) {
        this.loginList = loginList;
    }

    // 视频通道数
    private VideoFrameType mVideoFrameType = VideoFrameType.GROUP;

    public VideoFrameType getmVideoFrameType() {
        return mVideoFrameType;
    }

    public void setmVideoFrameType(VideoFrameType mVideoFrameType) {
        this.mVideoFrameType = mVideoFrameType;
    }

    private int mCurrentChannel;

    public int getmCurrentChannel() {
        return mCurrentChannel;
    }

    public void setmCurrentChannel(int mCurrentChannel) {
        this.mCurrentChannel = mCurrentChannel;
    }

    /**
     * Shared by every screen through getInstance. Whatever is set here is what registerIOListener
     * passes to the service.
     */
    private CeibaAPIs mAPIs = null;

    public CeibaAPIs getmAPIs() {
        return mAPIs;
    }

    public void setmAPIs(CeibaAPIs mAPIs) {
        this.mAPIs = mAPIs;
    }

    private int mAPIsHandle = 0;

    public int getmAPIsHandle() {
        return mAPIsHandle;
    }

    public void setmAPIsHandle(int mAPIsHandle) {
        this.mAPIsHandle = mAPIsHandle;
    }

    /**
     * Receives the binder for the service bound in onCreate and keeps the service object it
     * exposes.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast works only when the service returns a CeibaiiLocalService.LocalBinder,
            // which is the case for a service running in this same process; any other binder
            // throws ClassCastException.
            mCeibaiiLocalService = ((CeibaiiLocalService.LocalBinder) service)
                    .getService();
        }

        // Leaves mCeibaiiLocalService holding the last service reference after the connection
        // drops.
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Requires that the service connection has already arrived; before that mCeibaiiLocalService
     * is null and this call throws NullPointerException. It hands over whatever mAPIs holds at the
     * time of the call, including null.
     */
    public void registerIOListener() {
        mCeibaiiLocalService.registerIOListener(mAPIs);
    }

    public void unregisterIOListener() {
        // Uses mAPIs before anything is cleared. mAPIs and mAPIsHandle themselves are kept.
        mCeibaiiLocalService.unregisterIOListener(mAPIs);
        // These collections are emptied in place rather than replaced, so any caller still holding
        // one of them through a getter now sees it empty.
        mBaiduMapMarker.clear();
        mGoogleMapMarker.clear();
        mapTime.clear();
        mAllAlarmInfoList.clear();
        mUrgentAlarmInfoList.clear();
        mSpeedAlarmInfoList.clear();
        mLoginUserEntity = null;
        mConnectedCarInfoEntity = null;
        // mExpandMap and mGPSSubscribe start as null and may never have been set, hence the
        // checks. After this they are null again, and getters return null until a setter runs.
        if (mExpandMap != null) {
            mExpandMap.clear();
            mExpandMap = null;
        }
        if (mGPSSubscribe != null) {
            mGPSSubscribe.clear();
            mGPSSubscribe = null;
        }
    }

    private LoginUserEntity mLoginUserEntity;

    public LoginUserEntity getmLoginUserEntity() {
        return mLoginUserEntity;
    }

    public void setmLoginUserEntity(LoginUserEntity mLoginUserEntity) {
        this.mLoginUserEntity = mLoginUserEntity;
    }

    // 所有连接到系统的车辆
    private ConnectedCarInfoEntity mConnectedCarInfoEntity;

    public ConnectedCarInfoEntity getmConnectedCarInfoEntity() {
        return mConnectedCarInfoEntity;
    }

    public void setmConnectedCarInfoEntity(
            ConnectedCarInfoEntity mConnectedCarInfoEntity) {
        this.mConnectedCarInfoEntity = mConnectedCarInfoEntity;
    }

    /**
     * Null until setmExpandMap is called; unregisterIOListener clears it and resets it to null.
     */
    private Map<Integer, Object> mExpandMap;

    public Map<Integer, Object> getmExpandMap() {
        return mExpandMap;
    }

    public void setmExpandMap(Map<Integer, Object> mExpandMap) {
        this.mExpandMap = mExpandMap;
    }

    // gps subscribe
    private Set<String> mGPSSubscribe;

    public Set<String> getmGPSSubscribe() {
        return mGPSSubscribe;
    }

    public void setmGPSSubscribe(Set<String> mGPSSubscribe) {
        this.mGPSSubscribe = mGPSSubscribe;
    }

    private String mAppName;

    public void setAppname(String appname) {
        mAppName = appname;
    }

    public String getAppname() {
        return mAppName;
    }

    /** 是否静音 */
    private boolean isMute;

    public boolean isMute() {
        return isMute;
    }

    public void setMute(boolean isMute) {
        this.isMute = isMute;
    }

    /** 谷歌地图 打点数据集 */
    private HashMap<String, Marker> mGoogleMapMarker = new HashMap<String, Marker>();

    /** 百度地图 打点数据集 */
    private HashMap<String, com.baidu.mapapi.map.Marker> mBaiduMapMarker = new HashMap<String, com.baidu.mapapi.map.Marker>();

    private HashMap<String, Long> mapTime = new HashMap<String, Long>();

    private List<AlarmEntity> mAllAlarmInfoList = new ArrayList<AlarmEntity>();

    private List<AlarmEntity> mUrgentAlarmInfoList = new ArrayList<AlarmEntity>();

    private List<AlarmEntity> mSpeedAlarmInfoList = new ArrayList<AlarmEntity>();

    private boolean isThisBaiduMap = false;

    /**
     * Stores the caller's map itself, not a copy, so a later unregisterIOListener empties the
     * caller's map too.
     */
    public void setBaiduMap(HashMap<String, com.baidu.mapapi.map.Marker> baiduMap) {
        mBaiduMapMarker = baiduMap;
    }

    public HashMap<String, com.baidu.mapapi.map.Marker> getBaiduMap() {
        return mBaiduMapMarker;
    }

    /**
     * Keeps the caller's map without copying; unregisterIOListener clears it in place.
     */
    public void setMapTime(HashMap<String, Long> mMapTime) {
        mapTime = mMapTime;
    }

    public HashMap<String, Long> getMapTime() {
        return mapTime;
    }

    public List<AlarmEntity> getAllAlarmInfoList() {
        return mAllAlarmInfoList;
    }

    /**
     * Replaces the list object itself. The three alarm lists are independent objects, and
     * unregisterIOListener empties each one separately.
     */
    public void setAllAlarmInfoList(List<AlarmEntity> mAllAlarmInfoList) {
        this.mAllAlarmInfoList = mAllAlarmInfoList;
    }

    public List<AlarmEntity> getUrgentAlarmInfoList() {
        return mUrgentAlarmInfoList;
    }

    public void setUrgentAlarmInfoList(List<AlarmEntity> urgentAlarmInfoList) {
        this.mUrgentAlarmInfoList = urgentAlarmInfoList;
    }

    public List<AlarmEntity> getSpeedAlarmInfoList() {
        return mSpeedAlarmInfoList;
    }

    public void setSpeedAlarmInfoList(List<AlarmEntity> speedAlarmInfoList) {
        this.mSpeedAlarmInfoList = speedAlarmInfoList;
    }

    /**
     * Stores the caller's map itself, not a copy, so a later unregisterIOListener empties the
     * caller's map too.
     */
    public void setGoogleMap(HashMap<String, Marker> googleMap) {
        mGoogleMapMarker = googleMap;
    }

    public HashMap<String, Marker> getGoogleMap() {
        return mGoogleMapMarker;
    }

    public boolean getIsThisBaiduMap() {
        return isThisBaiduMap;
    }
}

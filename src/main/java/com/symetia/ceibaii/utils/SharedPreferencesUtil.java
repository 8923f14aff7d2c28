/*
 * Wraps one private SharedPreferences file in a process-wide instance, which
 * initSharedPreference() must create before getInstance() is used. Flags are stored as typed
 * values. The server and user histories are stored as JSON array strings, read back through
 * readArray() and rewritten whole on every change. saveServer() and saveUser() each read the list,
 * drop matching records, prepend the new one and write the list back.
 */
package com.symetia.ceibaii.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.symetia.ceibaii.entity.ServerEntity;
import com.symetia.ceibaii.entity.UserEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's saved settings: the login history (servers and users, newest first) and the
 * auto-close of live video.
 */
public class SharedPreferencesUtil {
    private static final String TAG = "SharedPreferencesUtil";
    private static final String PREFERENCE_NAME = "ceibaii";
    private static final String KEY_SERVER_LIST = "server_list";
    private static final String KEY_USER_LIST = "user_list";
    private static final String KEY_CLOSE_VIDEO = "close_video";
    private static final String KEY_CLOSE_VIDEO_TIME = "close_video_time";

    /**
     * Replaced on every initSharedPreference() call, and null before the first.
     */
    private static SharedPreferencesUtil instance;
    private SharedPreferences mSharedPreferences;

    private SharedPreferencesUtil(Context context) {
        mSharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static void initSharedPreference(Context context) {
        instance = new SharedPreferencesUtil(context);
    }

    public static SharedPreferencesUtil getInstance() {
        return instance;
    }

    public boolean isCloseVideo() {
        // Reads as off when the flag was never saved.
        return mSharedPreferences.getBoolean(KEY_CLOSE_VIDEO, false);
    }

    public void setCloseVideo(boolean isCloseVideo) {
        // apply() writes to disk asynchronously, but the new value can be read back at once.
        mSharedPreferences.edit().putBoolean(KEY_CLOSE_VIDEO, isCloseVideo).apply();
    }

    /**
     * Minutes without use before open video channels close.
     */
    public int getCloseVideoTime() {
        // Returns 5 when nothing was saved; the settings screen stores only values above 0.
        return mSharedPreferences.getInt(KEY_CLOSE_VIDEO_TIME, 5);
    }

    public void setCloseVideoTime(int minutes) {
        mSharedPreferences.edit().putInt(KEY_CLOSE_VIDEO_TIME, minutes).apply();
    }

    public List<ServerEntity> getServerList() {
        List<ServerEntity> list = new ArrayList<ServerEntity>();
        for (JSONObject item : readArray(KEY_SERVER_LIST)) {
            // optString yields "" for a missing key, so a record without a port still loads.
            list.add(new ServerEntity(item.optString("name"), item.optString("port")));
        }
        return list;
    }

    public void setServerList(List<ServerEntity> list) {
        JSONArray array = new JSONArray();
        // A JSONException from put() ends the loop, and the entries added before it are still
        // saved.
        try {
            for (ServerEntity server : list) {
                array.put(new JSONObject().put("name", server.getServerName()).put("port", server.getPort()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mSharedPreferences.edit().putString(KEY_SERVER_LIST, array.toString()).apply();
    }

    /**
     * Puts the server first in the history; an older record of the same address goes.
     */
    public void saveServer(ServerEntity server) {
        List<ServerEntity> list = getServerList();
        // Walks backwards so that remove(i) does not shift entries not yet checked. Example:
        // saving A into [A, B, A] removes index 2 and then index 0, leaving [B]; prepending A
        // gives [A, B].
        for (int i = list.size() - 1; i >= 0; i--) {
            // Only the name is compared, so the same name with a new port replaces the old record.
            if (list.get(i).getServerName().equals(server.getServerName())) {
                list.remove(i);
            }
        }
        list.add(0, server);
        setServerList(list);
    }

    public List<UserEntity> getUserList() {
        List<UserEntity> list = new ArrayList<UserEntity>();
        for (JSONObject item : readArray(KEY_USER_LIST)) {
            list.add(new UserEntity(item.optString("name")));
        }
        return list;
    }

    public void setUserList(List<UserEntity> list) {
        JSONArray array = new JSONArray();
        try {
            for (UserEntity user : list) {
                array.put(new JSONObject().put("name", user.getUserName()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mSharedPreferences.edit().putString(KEY_USER_LIST, array.toString()).apply();
    }

    /**
     * Puts the user first in the history; an older record of the same name goes.
     */
    public void saveUser(UserEntity user) {
        List<UserEntity> list = getUserList();
        // Uses the same backward removal as saveServer, keyed on the user name.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getUserName().equals(user.getUserName())) {
                list.remove(i);
            }
        }
        list.add(0, user);
        setUserList(list);
    }

    private List<JSONObject> readArray(String key) {
        List<JSONObject> items = new ArrayList<JSONObject>();
        try {
            // An absent key reads as an empty array. If the stored text is not an array of
            // objects, the error is logged and the objects read before the failure are returned.
            JSONArray array = new JSONArray(mSharedPreferences.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                items.add(array.getJSONObject(i));
            }
        } catch (JSONException e) {
            LogManager.d(TAG, "readArray() " + key + ": " + e);
        }
        return items;
    }
}

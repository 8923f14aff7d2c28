/*
 * Stand-in for the platform server's client SDK (see README). It plays the server in-process: the
 * accounts, groups, vehicles and pending alarms come from a JSON file, server.json beside this
 * class or the file named by the system property "ceiba.server.file", and every answer is built
 * from that data and sent on this object's own thread through receviceSessionInfo. A request to
 * an address or port that the file does not serve gets no answer at all, as a server that is not
 * there.
 */
package com.ceiba.apis;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class CeibaAPIs {
    public static final String DATA_PROPERTY = "ceiba.server.file";

    private static final AtomicInteger sNextHandle = new AtomicInteger(1);
    /** The session of each logged-in account. */
    private static final Map<String, CeibaAPIs> sSessions = new HashMap<String, CeibaAPIs>();

    private final ExecutorService mThread = Executors.newSingleThreadExecutor();
    private final List<IRegisterIOTCListener> mListeners = new CopyOnWriteArrayList<IRegisterIOTCListener>();
    private int mHandle;
    private String mUser;

    /**
     * Reads the server's data: the file named by the system property, or the default file.
     */
    public static JSONObject loadData() {
        String path = System.getProperty(DATA_PROPERTY);
        try (InputStream in = path != null ? new FileInputStream(path)
                : CeibaAPIs.class.getResourceAsStream("server.json")) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("server data: " + e, e);
        }
    }

    /**
     * The account of that name, or null.
     */
    public static JSONObject findAccount(JSONObject data, String user) {
        return find(data.optJSONArray("accounts"), "user", user);
    }

    /**
     * The vehicle of that id, or null.
     */
    public static JSONObject findVehicle(JSONObject data, String id) {
        return find(data.optJSONArray("vehicles"), "id", id);
    }

    private static JSONObject find(JSONArray array, String key, String value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null && item.optString(key).equals(value)) {
                return item;
            }
        }
        return null;
    }

    public void registerIOListener(IRegisterIOTCListener listener) {
        mListeners.add(listener);
    }

    public void unregisterIOListener(IRegisterIOTCListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Opens a session and returns its handle, which every later request names.
     */
    public int CreateSession() {
        mHandle = sNextHandle.getAndIncrement();
        return mHandle;
    }

    /**
     * Answers cmd 2 for a right account, cmd 3 {"errorcode":N} for a wrong one; an older session
     * of the same account gets cmd 1.
     */
    public int LoginServer(final int handle, final String ip, final int port, final String user, final String password) {
        if (handle == 0 || handle != mHandle) {
            return -1;
        }
        mThread.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject data = loadData();
                if (!data.optString("address").equals(ip) || data.optInt("port") != port) {
                    return;
                }
                JSONObject account = findAccount(data, user);
                if (account == null) {
                    send(3, "{\"errorcode\":201}");
                } else if (!account.optString("password").equals(password)) {
                    send(3, "{\"errorcode\":202}");
                } else {
                    CeibaAPIs older;
                    synchronized (sSessions) {
                        older = sSessions.put(user, CeibaAPIs.this);
                    }
                    mUser = user;
                    if (older != null && older != CeibaAPIs.this) {
                        older.endSession(1, "{\"errorcode\":210}");
                    }
                    send(2, "{}");
                }
            }
        });
        return 0;
    }

    /**
     * Answers cmd 10 key getbalanceinfo with the message and video ports.
     */
    public int GetBalanceInfo(int handle) {
        return answer(handle, new Answer() {
            @Override
            public void run(JSONObject data) throws JSONException {
                JSONObject response = new JSONObject()
                        .put("msg", new JSONObject().put("ip", data.optString("address")).put("port", data.optInt("msgport")))
                        .put("gt", new JSONObject().put("ip", data.optString("address")).put("port", data.optInt("gtport")));
                send(10, new JSONObject().put("key", "getbalanceinfo").put("response", response).toString());
            }
        });
    }

    /**
     * Answers cmd 10 key getdevsitetree with the groups and vehicles, or with the file's
     * "treeerror"; then cmd 11 with each vehicle's online state and cmd 5 with the pending alarms.
     */
    public int GetDevSiteTree(int handle) {
        return answer(handle, new Answer() {
            @Override
            public void run(JSONObject data) throws JSONException {
                JSONObject response = new JSONObject().put("errorcode", data.optInt("treeerror"));
                JSONArray vehicles = new JSONArray();
                JSONArray status = new JSONArray();
                JSONArray all = data.getJSONArray("vehicles");
                for (int i = 0; i < all.length(); i++) {
                    JSONObject v = all.getJSONObject(i);
                    vehicles.put(new JSONObject().put("id", v.getString("id")).put("name", v.getString("name"))
                            .put("group", v.getString("group")).put("channels", v.getInt("channels"))
                            .put("lat", v.getDouble("lat")).put("lng", v.getDouble("lng")));
                    status.put(new JSONObject().put("d", v.getString("id")).put("s", v.getInt("online")));
                }
                if (data.optInt("treeerror") != 0) {
                    send(10, new JSONObject().put("key", "getdevsitetree").put("response", response).toString());
                    return;
                }
                response.put("groups", data.getJSONArray("groups")).put("vehicles", vehicles);
                send(10, new JSONObject().put("key", "getdevsitetree").put("response", response).toString());
                send(11, status.toString());
                if (data.optJSONArray("alarms") != null) {
                    send(5, data.getJSONArray("alarms").toString());
                }
            }
        });
    }

    /**
     * Ends the session; returns 0, or -1 for a handle that is not logged in.
     */
    public int LogoutServer(int handle) {
        if (!isLoggedIn(handle)) {
            return -1;
        }
        synchronized (sSessions) {
            sSessions.remove(mUser, this);
        }
        mUser = null;
        mHandle = 0;
        return 0;
    }

    /** An answer built from the server's data on this object's thread. */
    private interface Answer {
        void run(JSONObject data) throws JSONException;
    }

    /**
     * Runs the answer for a logged-in handle; returns 0, or -1 for any other handle.
     */
    private int answer(int handle, final Answer answer) {
        if (!isLoggedIn(handle)) {
            return -1;
        }
        mThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    answer.run(loadData());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        return 0;
    }

    private boolean isLoggedIn(int handle) {
        return handle != 0 && handle == mHandle && mUser != null;
    }

    private void endSession(final int cmd, final String payload) {
        mThread.execute(new Runnable() {
            @Override
            public void run() {
                mUser = null;
                mHandle = 0;
                send(cmd, payload);
            }
        });
    }

    private void send(int cmd, String payload) {
        byte[] bytes = payload.getBytes(StandardCharsets.UTF_8);
        for (IRegisterIOTCListener listener : mListeners) {
            listener.receviceSessionInfo(cmd, bytes, bytes.length);
        }
    }
}

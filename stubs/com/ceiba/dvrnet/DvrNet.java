/*
 * Stand-in for the vehicle recorder's network SDK (see README). A device handle is granted only
 * for a vehicle that the stand-in server's data (com.ceiba.apis.CeibaAPIs.loadData) knows and
 * shows online, reached through that server's ports with one of its accounts. Each open channel
 * yields plain generated frames: the channel's colour with a bar that moves on every frame.
 */
package com.ceiba.dvrnet;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.ceiba.apis.CeibaAPIs;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class DvrNet {
    public static final int FRAME_WIDTH = 64;
    public static final int FRAME_HEIGHT = 48;
    private static final int[] COLORS = {Color.BLUE, Color.rgb(0, 128, 0), Color.rgb(160, 0, 160), Color.rgb(0, 128, 128)};

    private String mDevId;
    private int mChannelCount;
    private int mOpenChannel;
    private int mFrameNo;
    private boolean mMute;

    /**
     * Result "errorcode": 0 connected; 403 a wrong address, port or account; 401 an unknown
     * vehicle; 402 an offline one.
     */
    public synchronized Map<String, Object> GetDeviceHandle(String regIP, int msgPort, String transIP, int gtPort,
            int handle, String devId, String user, String password) {
        JSONObject data = CeibaAPIs.loadData();
        JSONObject account = CeibaAPIs.findAccount(data, user);
        JSONObject vehicle = CeibaAPIs.findVehicle(data, devId);
        int errorcode;
        if (!data.optString("address").equals(regIP) || !data.optString("address").equals(transIP)
                || data.optInt("msgport") != msgPort || data.optInt("gtport") != gtPort
                || handle == 0 || account == null || !account.optString("password").equals(password)) {
            errorcode = 403;
        } else if (vehicle == null) {
            errorcode = 401;
        } else if (vehicle.optInt("online") != 1) {
            errorcode = 402;
        } else {
            errorcode = 0;
            mDevId = devId;
            mChannelCount = vehicle.optInt("channels");
            mOpenChannel = 0;
        }
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("errorcode", errorcode);
        return result;
    }

    public synchronized void CloseDeviceHandle() {
        mDevId = null;
        mChannelCount = 0;
        mOpenChannel = 0;
    }

    /**
     * Starts channel ch's stream; false without a device or for a channel it does not have.
     */
    public synchronized boolean OpenChannel(int ch) {
        if (mDevId == null || ch < 0 || ch >= mChannelCount) {
            return false;
        }
        mOpenChannel |= 1 << ch;
        return true;
    }

    public synchronized void CloseChannel(int ch) {
        mOpenChannel &= ~(1 << ch);
    }

    /**
     * Mask of the channels whose streams are open.
     */
    public synchronized int GetOpenChannel() {
        return mOpenChannel;
    }

    /**
     * The next frame of an open channel, or null.
     */
    public synchronized Bitmap GetFrame(int ch) {
        if (((mOpenChannel >> ch) & 1) == 0) {
            return null;
        }
        Bitmap frame = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888);
        frame.eraseColor(COLORS[ch % COLORS.length]);
        int x = mFrameNo++ % FRAME_WIDTH;
        for (int y = 0; y < FRAME_HEIGHT; y++) {
            frame.setPixel(x, y, Color.WHITE);
        }
        return frame;
    }

    public synchronized void SetMute(boolean isMute) {
        mMute = isMute;
    }

    public synchronized boolean IsMute() {
        return mMute;
    }
}

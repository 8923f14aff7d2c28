package com.symetia.videoview.utils;

import com.symetia.videoview.biz.BaseBiz;

/**
 * Opens and closes the recorder's channel streams, so that the open ones match a mask.
 */
public class VideoPreviewControl {
    private static final String TAG = "VideoPreviewControl";
    private static VideoPreviewControl instance;

    public static synchronized VideoPreviewControl getInstance() {
        if (instance == null) {
            instance = new VideoPreviewControl();
        }
        return instance;
    }

    /**
     * Opens the channels of mask that are closed and closes the open ones that it leaves out;
     * returns the mask of the streams open after it.
     */
    public synchronized int setChannels(int mask) {
        int open = BaseBiz.mDvrNet.GetOpenChannel();
        for (int i = 0; i < 32; i++) {
            boolean wanted = ((mask >> i) & 1) != 0;
            if (wanted && ((open >> i) & 1) == 0) {
                BaseBiz.mDvrNet.OpenChannel(i);
            } else if (!wanted && ((open >> i) & 1) != 0) {
                BaseBiz.mDvrNet.CloseChannel(i);
            }
        }
        LogManager.d(TAG, "setChannels() mask=" + mask);
        return BaseBiz.mDvrNet.GetOpenChannel();
    }

    /**
     * Closes every open stream; called off the main thread before the device changes.
     */
    public void stopVideoInAsyncTask() {
        setChannels(0);
    }
}

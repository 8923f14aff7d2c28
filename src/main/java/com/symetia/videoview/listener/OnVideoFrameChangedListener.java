package com.symetia.videoview.listener;

import com.symetia.videoview.common.VideoFrameType;

/**
 * Told when a tap switches the video view between one channel and the group.
 */
public interface OnVideoFrameChangedListener {
    void onVideoFrameChangedListener(int channel, VideoFrameType videoFrameType);
}

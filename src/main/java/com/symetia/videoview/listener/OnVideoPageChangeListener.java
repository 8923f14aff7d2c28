package com.symetia.videoview.listener;

import com.symetia.videoview.common.VideoFrameType;

/**
 * Told when the video view shows another page; channel is the first one on it.
 */
public interface OnVideoPageChangeListener {
    void onVideoPageChangeListener(VideoFrameType frameType, int channel);
}

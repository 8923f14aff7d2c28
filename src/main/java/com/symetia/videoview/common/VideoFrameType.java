package com.symetia.videoview.common;

/**
 * How the video view shows the open channels: one at a time, or a group of four per page.
 */
public enum VideoFrameType {
    SINGLE(1), GROUP(4);

    private final int value;

    VideoFrameType(int value) {
        this.value = value;
    }

    /**
     * The number of channels one page shows.
     */
    public int get() {
        return value;
    }

    public static VideoFrameType fromValue(int value) {
        return value == SINGLE.value ? SINGLE : GROUP;
    }
}

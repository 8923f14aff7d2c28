package com.symetia.videoview.common;

import java.io.Serializable;

/**
 * What the video view shows: the vehicle, its channel count, the open-channel mask, the selected
 * channel and the frame type (VideoFrameType.get()).
 */
public class Account implements Serializable {
    private String devName;
    private int channelCount;
    private int channel;
    private int currentChannel;
    private int frameType;

    public Account(String devName, int channelCount, int channel, int currentChannel, int frameType) {
        this.devName = devName;
        this.channelCount = channelCount;
        this.channel = channel;
        this.currentChannel = currentChannel;
        this.frameType = frameType;
    }

    public String getDevName() {
        return devName;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public int getChannel() {
        return channel;
    }

    public int getCurrentChannel() {
        return currentChannel;
    }

    public int getFrameType() {
        return frameType;
    }
}

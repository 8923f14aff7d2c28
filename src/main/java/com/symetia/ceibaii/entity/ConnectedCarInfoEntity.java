package com.symetia.ceibaii.entity;

import java.io.Serializable;

/**
 * The vehicle whose recorder is connected: its name, channel count and open-channel mask (bit i
 * set means channel i is open).
 */
public class ConnectedCarInfoEntity implements Serializable {
    private String name;
    private int channelCount;
    private int channel;

    public ConnectedCarInfoEntity(String name, int channelCount, int channel) {
        this.name = name;
        this.channelCount = channelCount;
        this.channel = channel;
    }

    public String getName() {
        return name;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }
}

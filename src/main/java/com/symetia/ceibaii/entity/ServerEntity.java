package com.symetia.ceibaii.entity;

import java.io.Serializable;

/**
 * A server from the login history: its address and port.
 */
public class ServerEntity implements Serializable {
    private String serverName;
    private String port;

    public ServerEntity(String serverName, String port) {
        this.serverName = serverName;
        this.port = port;
    }

    public String getServerName() {
        return serverName;
    }

    public String getPort() {
        return port;
    }
}

/*
 * Holds the server address, port, user name and password of one login, set once in the constructor
 * and read only through getters.
 */
package com.symetia.ceibaii.entity;

import java.io.Serializable;

/**
 * The server and account of the current session.
 */
public class LoginUserEntity implements Serializable {
    private String serverIp;
    /**
     * FragmentLogin stores 0 here when the port field does not parse as a number.
     */
    private int serverPort;
    private String userName;
    /**
     * Kept so that a vehicle connection can send the account again.
     */
    private String password;

    public LoginUserEntity(String serverIp, int serverPort, String userName, String password) {
        this.serverIp = serverIp;
        this.serverPort = serverPort;
        this.userName = userName;
        this.password = password;
    }

    public String getServerIp() {
        return serverIp;
    }

    public int getServerPort() {
        return serverPort;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }
}

package com.symetia.ceibaii.entity;

import java.io.Serializable;

/**
 * A user name from the login history.
 */
public class UserEntity implements Serializable {
    private String userName;

    public UserEntity(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }
}

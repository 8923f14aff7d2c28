package com.symetia.ceibaii.common;

/**
 * Error codes of the platform server and the text shown for each.
 */
public enum ErrorCode {
    ERR_CLTDA_SUCCESS(0, "Success"),
    ERR_CLTDA_USER_NOT_EXIST(201, "The user does not exist"),
    ERR_CLTDA_PASSWORD_ERROR(202, "Wrong password"),
    ERR_CLTDA_LOGIN_TIMEOUT(206, "The server did not answer, please check the address and port"),
    ERR_CLTDA_FORCED_LOGOUT(210, "This account has logged in elsewhere"),
    ERR_CLTDA_GET_TREE_FAILED(301, "Failed to get the device tree"),
    ERR_CLTDA_DEVICE_NOT_EXIST(401, "The vehicle does not exist"),
    ERR_CLTDA_DEVICE_OFFLINE(402, "The vehicle is offline"),
    ERR_CLTDA_DEVICE_AUTH_FAILED(403, "No right to connect to the vehicle");

    private final int code;
    private final String text;

    ErrorCode(int code, String text) {
        this.code = code;
        this.text = text;
    }

    public int getCode() {
        return code;
    }

    /**
     * The text of a code; an unknown code gives a text that names it.
     */
    public static String parseCode(int code) {
        for (ErrorCode errorCode : values()) {
            if (errorCode.code == code) {
                return errorCode.text;
            }
        }
        return "Unknown error (" + code + ")";
    }
}

/*
 * Stand-in for the platform server's client SDK (see README): the callback through which the
 * SDK hands the server's messages to the app.
 */
package com.ceiba.apis;

public interface IRegisterIOTCListener {
    /**
     * cmd is the message type, datas its UTF-8 JSON text, len the number of bytes used.
     */
    void receviceSessionInfo(int cmd, byte[] datas, int len);
}

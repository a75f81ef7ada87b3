/*
 * Lazily created singleton that picks its connection kind once, at construction, from the SDK
 * level, then forwards messages to it. A message with what 0 opens a connection of the kind named
 * in the bundle; what 1 reopens; any other what is ignored.
 */
package com.elmerex.video.connection;

import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Message;

import com.elmerex.video.Util;

/** Receives MonitorConnection's messages: 0 a network change, 1 an airplane-mode change. */
public class SystemConnectionManager {
    private static SystemConnectionManager instance;
    // SDK 8 and 14 bind the engine to the data interface itself (ConnectionMultiplex)
    private final boolean multiplex = Util.GetSDK() == 8 || Util.GetSDK() == 14;
    private final ConnectionGeneral connection = new ConnectionGeneral();
    private final ConnectionMultiplex multiplexConnection = new ConnectionMultiplex();

    public static SystemConnectionManager getInstance() {
        if (instance == null) {
            instance = new SystemConnectionManager();
        }
        return instance;
    }

    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            Bundle b = msg.getData();
            String typeName = b.getString("TYPE_NAME", "");
            boolean connect = b.getBoolean("connect", true);
            Util.Trace("SystemConnectionManager: NET_TYPE=" + b.getInt("NET_TYPE") + " TYPE_NAME=" + typeName + " connect=" + connect);
            // A missing "connect" flag defaults to true, which stores false here.
            Util.Util_WaitforConnConnected = !connect;
            // "wifi" and "mobile" match regardless of case; any other name gives -1. The kind is
            // only recorded (and, for ConnectionMultiplex, picks the connector), because the path
            // taken follows the active network.
            int type = "wifi".equalsIgnoreCase(typeName) ? ConnectivityManager.TYPE_WIFI
                    : "mobile".equalsIgnoreCase(typeName) ? ConnectivityManager.TYPE_MOBILE : -1;
            if (multiplex) {
                multiplexConnection.openConnection(type);
            } else {
                connection.openConnection(type);
            }
        } else if (msg.what == 1 && multiplex) {
            multiplexConnection.reopen();
        } else if (msg.what == 1) {
            connection.reopen();
        }
    }
}

package com.elmerex.video.connection;

/** What every connection kind shares: the access point (APN) in use, as the active network reports it. */
public class ConnectionImpl {
    public static String apnName = "";
    public static String apnProxy = "";
}

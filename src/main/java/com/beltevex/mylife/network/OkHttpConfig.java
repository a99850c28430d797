/*
 * Shared OkHttp settings: 20-second (20000 ms) connect, read and write timeouts, plus
 * idle-connection and keep-alive values.
 */
package com.beltevex.mylife.network;

public class OkHttpConfig {
    public static int CONNECT_TIME_OUT=20 * 1000;
    public static int READ_TIME_OUT=20 * 1000;
    public static int WRITE_TIME_OUT=20 * 1000;
    public static int MAX_IDLE_CONNECTION=5;
    public static int KEEP_ALIVE_DURATION=5;
}

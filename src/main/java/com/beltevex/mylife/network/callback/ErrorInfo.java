/*
 * Holds a failed request's code and message as final fields; toString joins them with one space,
 * giving for example "404 Not Found".
 */
package com.beltevex.mylife.network.callback;

/**
 * 请求失败的信息：HTTP 状态码（请求未能发出时为 0）与说明
 */
public class ErrorInfo {
    public final int code;
    public final String message;

    public ErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + " " + message;
    }
}

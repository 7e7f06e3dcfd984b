package com.velvonex.base.network;

/**
 * The server's answer: its code (StatusCode's values), its message and its data.
 */
public class ResponseResult<T> {
    private int statusCode;
    private String message;
    private T data;

    public ResponseResult(int statusCode, String message, T data) {
        this.statusCode = statusCode;
        this.message = message;
        this.data = data;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}

/*
 * Generic response envelope: a status code, a message, the server time as a long and a payload of
 * type T.
 */
package com.calroza.tqgamesdk.model;

/**
 * 接口返回的统一结构：code、message、server_time 和 data
 */
public class ApiResponse<T> {
    public int code;
    public String message;
    public long serverTime;
    public T data;
}

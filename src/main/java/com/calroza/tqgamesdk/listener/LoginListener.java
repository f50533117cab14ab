/*
 * One-method callback implemented by the integrating app; jumpLogin takes no arguments and returns
 * nothing.
 */
package com.calroza.tqgamesdk.listener;

/**
 * 未登录时跳转登录的监听，由接入方实现
 */
public interface LoginListener {
    void jumpLogin();
}

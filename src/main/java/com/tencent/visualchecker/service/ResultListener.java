/*
 * Single-method callback that hands a result of type T to its caller.
 */
package com.tencent.visualchecker.service;

public interface ResultListener<T> {
    void onResult(T result);
}

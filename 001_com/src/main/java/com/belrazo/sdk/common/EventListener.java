package com.belrazo.sdk.common;

/**
 * Hears an event the SDK reports (a change, a timeout, a state), with its data.
 */
public interface EventListener<T> {

    void onEvent(T data);
}

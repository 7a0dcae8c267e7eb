package com.belrazo.sdk.common;

/**
 * A controller makes the SDK's UI pieces and keeps the listeners the host set on them; cleanup
 * drops those listeners and whatever the controller registered.
 */
public interface BaseController {

    void cleanup();
}

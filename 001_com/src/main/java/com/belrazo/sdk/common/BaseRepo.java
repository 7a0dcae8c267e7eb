package com.belrazo.sdk.common;

import java.util.List;

/**
 * A repository of SDK objects of one kind. The listener hears the objects created, updated and
 * deleted on the server; cleanup stops that.
 */
public interface BaseRepo<T> {

    interface OnRepoChangedListener<T> {
        void onCreated(List<T> items);

        void onUpdated(List<T> items);

        void onDeleted(List<T> items);
    }

    void setOnChangedListener(OnRepoChangedListener<T> listener);

    /**
     * The objects known now, without asking the server.
     */
    List<T> getList();

    void cleanup();
}

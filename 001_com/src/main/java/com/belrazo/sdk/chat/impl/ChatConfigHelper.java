/*
 * Installs the app.location2 location service factory on the application delegate and the location
 * page factory on the page container provider, whatever map type is passed.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.page.PageContainerProvider;
import com.belrazo.sdk.chat.controller.ChatConfig;

import app.location2.LocationPageFactory;
import app.location2.LocationServiceFactoryImpl;

public class ChatConfigHelper {

    public void setMapType(ChatConfig.MapType type) {
        // Both labels only break, so every non-null type reaches the same two installs; a null
        // type throws NullPointerException here, before anything is installed.
        switch (type) {
            case GOOGLE_MAP:
            default:
                break;
        }
        ApplicationDelegate.getInstance().setLocationServiceFactory(new LocationServiceFactoryImpl());
        PageContainerProvider.setPageContainerFactory(new LocationPageFactory());
    }
}

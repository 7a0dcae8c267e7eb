/*
 * Reports a fixed version name and version code. Each call to getVersionProvider returns a new
 * anonymous provider that holds only these constants.
 */
package com.belrazo.sdk.common;

import com.belrazo.binder.ui.app.AppVersionFactory;
import com.belrazo.binder.ui.app.VersionProvider;

public class SDKVersionFactoryImpl implements AppVersionFactory {
    @Override
    public VersionProvider getVersionProvider() {
        return new VersionProvider() {
            @Override
            public String getVersionName() {
                return "5.0.63.0729";
            }

            @Override
            public int getVersionCode() {
                return 240729;
            }
        };
    }
}

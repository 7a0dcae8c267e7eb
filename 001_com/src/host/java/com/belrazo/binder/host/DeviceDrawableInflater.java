package com.belrazo.binder.host;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableInflater;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Resources made with the public constructor (the app's BrandingResources) load drawable
 * classes through the system class loader. On a device that loader holds the framework, so the
 * default spinner's drawable (a framework class named in its XML) loads; on this host the
 * framework lives in Robolectric's sandbox loader instead, so the inflater is given that one.
 */
@Implements(value = DrawableInflater.class, isInAndroidSdk = false)
public class DeviceDrawableInflater {

    @RealObject
    private DrawableInflater real;

    @Implementation
    protected void __constructor__(Resources res, ClassLoader classLoader) {
        ClassLoader framework = classLoader == ClassLoader.getSystemClassLoader()
                ? Drawable.class.getClassLoader() : classLoader;
        Shadow.invokeConstructor(DrawableInflater.class, real,
                ClassParameter.from(Resources.class, res),
                ClassParameter.from(ClassLoader.class, framework));
    }
}

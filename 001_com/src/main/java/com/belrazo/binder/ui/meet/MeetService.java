/*
 * Declares nothing, so a concrete subclass must still implement Service's abstract onBind.
 */
package com.belrazo.binder.ui.meet;

import android.app.Service;

public abstract class MeetService extends Service {

}

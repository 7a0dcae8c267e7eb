package com.belrazo.binder.ui.clip2;

import android.app.Service;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.IBinder;

/**
 * Holds the screen-capture grant (MediaProjection) for a full-screen clip recording while the
 * page viewer is bound to it.
 */
public class RecordService extends Service {

    /**
     * What a bound client gets: the service itself.
     */
    public class RecordBinder extends Binder {
        public RecordService getRecordService() {
            return RecordService.this;
        }
    }

    private final IBinder binder = new RecordBinder();
    private MediaProjection mediaProjection;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setMediaProject(MediaProjection mediaProjection) {
        if (this.mediaProjection != null && this.mediaProjection != mediaProjection) {
            this.mediaProjection.stop();
        }
        this.mediaProjection = mediaProjection;
    }

    public MediaProjection getMediaProject() {
        return mediaProjection;
    }

    @Override
    public void onDestroy() {
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
        super.onDestroy();
    }
}

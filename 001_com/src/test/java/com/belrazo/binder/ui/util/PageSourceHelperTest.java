/*
 * Feeds PageSourceHelper.onActivityResult a picked 60 by 40 PNG with request code 8 and RESULT_OK.
 * It then waits for the handler reply and checks the PhotoInfo it carries.
 */
package com.belrazo.binder.ui.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Message;
import app.media.MediaProcessTask;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import todo.UserSteps;

@RunWith(RobolectricTestRunner.class)
public class PageSourceHelperTest {

    /** A small picture inserted is its own thumbnail, its size read from it. */
    @Test
    public void aSmallInsertedPictureHasItsThumbnailAndSize() throws Exception {
        File png = UserSteps.png("small.png", Color.BLUE, 60, 40);
        // A one-element array lets the lambda store the message, and the test polls it because the
        // reply arrives later.
        Message[] reply = new Message[1];
        PageSourceHelper.onActivityResult(RuntimeEnvironment.getApplication(), m -> reply[0] = m,
                8, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        UserSteps.waitUntil(() -> reply[0] != null);
        MediaProcessTask.PhotoInfo info = (MediaProcessTask.PhotoInfo) reply[0].obj;
        assertEquals(png.getPath(), info.thumbnailPath);
        assertEquals(60, info.width);
        assertEquals(40, info.height);
    }
}

/*
 * Stops one upload in UploadService, identified by the id extra that
 * NotificationActions.getCancelUploadAction puts into the intent.
 */
package helpers.uploader.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.gotev.uploadservice.UploadService;

/**
 * Receives the cancel action of an upload notification (NotificationActions) and stops that
 * upload. Declared in the manifest.
 */
public class NotificationActionsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The id is read from the extra, not from the intent's data.
        UploadService.stopUpload(intent.getStringExtra(NotificationActions.PARAM_UPLOAD_ID));
    }
}

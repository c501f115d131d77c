/*
 * Builds the PendingIntent behind an upload notification's cancel button; the receiver reads the
 * upload id back from the extra named by PARAM_UPLOAD_ID.
 */
package helpers.uploader.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/**
 * Actions of the upload notifications.
 */
public class NotificationActions {

    /**
     * Extra key shared with NotificationActionsReceiver; both sides must use this constant.
     */
    public static final String PARAM_UPLOAD_ID = "uploadId";

    /**
     * A broadcast to NotificationActionsReceiver that stops the upload with this id. The id is also
     * the intent's data, so the actions of two uploads stay two PendingIntents even with the same
     * request code.
     */
    public static PendingIntent getCancelUploadAction(Context context, int requestCode, String uploadId) {
        Intent intent = new Intent(context, NotificationActionsReceiver.class);
        intent.setData(Uri.fromParts("upload", uploadId, null));
        intent.putExtra(PARAM_UPLOAD_ID, uploadId);

        // UPDATE_CURRENT refreshes the extras of a matching PendingIntent; IMMUTABLE, available
        // from API 23, stops other apps from filling in the intent.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            flags |= PendingIntent.FLAG_IMMUTABLE;
        return PendingIntent.getBroadcast(context, requestCode, intent, flags);
    }
}

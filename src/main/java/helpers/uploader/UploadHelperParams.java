/*
 * Wraps the upload service's global stop, so callers can cancel every running upload without
 * referring to UploadService.
 */
package helpers.uploader;

import net.gotev.uploadservice.UploadService;

/**
 * Handle on the uploads running in net.gotev's UploadService.
 */
public class UploadHelperParams {

    /**
     * Stops every upload of the service. Each stopped upload reports itself as cancelled.
     */
    public void cancelUploadTask() {
        UploadService.stopAllUploads();
    }
}

// Stand-in for Fast Android Networking's com.androidnetworking.interfaces.UploadProgressListener,
// written from this app's calls.
package com.androidnetworking.interfaces;

/**
 * Receives the progress of a multipart upload on the main thread.
 */
public interface UploadProgressListener {

    void onProgress(long bytesUploaded, long totalBytes);
}

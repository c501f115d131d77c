// Stand-in for Fast Android Networking's com.androidnetworking.ANRequest, written from this app's
// calls: upload(url).addMultipartFile/addMultipartParameter/setTag/setPriority/build()
// .setUploadProgressListener(...).getAsJSONObject(...).
package com.androidnetworking;

import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * One multipart POST. getAsJSONObject sends it on okhttp's threads; progress, the JSON reply and
 * errors are handed to the listeners on the main thread.
 */
public class ANRequest {

    private final String url;
    private final Map<String, File> multipartFiles;
    private final Map<String, String> multipartParameters;
    private final Object tag;
    /**
     * Priority is only stored and returned by getPriority, and the request goes straight into
     * okhttp's queue, unlike Fast Android Networking, whose executor orders waiting requests by
     * priority.
     */
    private final Priority priority;
    private UploadProgressListener uploadProgressListener;
    private JSONObjectRequestListener jsonObjectRequestListener;
    private volatile Call call;
    private volatile boolean cancelled;
    private boolean delivered;

    ANRequest(MultiPartBuilder builder) {
        this.url = builder.url;
        this.multipartFiles = builder.multipartFiles;
        this.multipartParameters = builder.multipartParameters;
        this.tag = builder.tag;
        this.priority = builder.priority;
    }

    public Object getTag() {
        return tag;
    }

    public Priority getPriority() {
        return priority;
    }

    public ANRequest setUploadProgressListener(UploadProgressListener uploadProgressListener) {
        this.uploadProgressListener = uploadProgressListener;
        return this;
    }

    /**
     * Sends the request; the reply body must be a JSON object.
     */
    public void getAsJSONObject(JSONObjectRequestListener requestListener) {
        this.jsonObjectRequestListener = requestListener;

        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : multipartParameters.entrySet()) {
            bodyBuilder.addFormDataPart(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, File> entry : multipartFiles.entrySet()) {
            File file = entry.getValue();
            String contentType = URLConnection.guessContentTypeFromName(file.getName());
            if (contentType == null) {
                contentType = "application/octet-stream";
            }
            bodyBuilder.addFormDataPart(entry.getKey(), file.getName(),
                    RequestBody.create(MediaType.parse(contentType), file));
        }

        Request request = new Request.Builder()
                .url(url)
                .post(new ProgressRequestBody(bodyBuilder.build()))
                .build();

        call = AndroidNetworking.getClient().newCall(request);
        AndroidNetworking.addRunning(this);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AndroidNetworking.removeRunning(ANRequest.this);
                if (cancelled) {
                    deliverError(new ANError(0, null, ANError.REQUEST_CANCELLED_ERROR, e));
                } else {
                    deliverError(new ANError(0, null, ANError.CONNECTION_ERROR, e));
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                AndroidNetworking.removeRunning(ANRequest.this);
                String body;
                try {
                    body = response.body() != null ? response.body().string() : "";
                } catch (IOException e) {
                    deliverError(new ANError(0, null,
                            cancelled ? ANError.REQUEST_CANCELLED_ERROR : ANError.CONNECTION_ERROR, e));
                    return;
                } finally {
                    response.close();
                }
                if (!response.isSuccessful()) {
                    deliverError(new ANError(response.code(), body, ANError.RESPONSE_FROM_SERVER_ERROR, null));
                    return;
                }
                try {
                    deliverResponse(new JSONObject(body));
                } catch (JSONException e) {
                    deliverError(new ANError(0, body, ANError.PARSE_ERROR, e));
                }
            }
        });
    }

    /**
     * Stops the request; its listener then gets a cancelled ANError (once, as for any reply).
     */
    public void cancel() {
        cancelled = true;
        if (call != null) {
            call.cancel();
        }
    }

    private void deliverResponse(final JSONObject response) {
        AndroidNetworking.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (cancelled) {
                    deliverErrorNow(new ANError(0, null, ANError.REQUEST_CANCELLED_ERROR, null));
                    return;
                }
                if (delivered) {
                    return;
                }
                delivered = true;
                if (jsonObjectRequestListener != null) {
                    jsonObjectRequestListener.onResponse(response);
                }
            }
        });
    }

    private void deliverError(final ANError error) {
        AndroidNetworking.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                deliverErrorNow(error);
            }
        });
    }

    private void deliverErrorNow(ANError error) {
        if (delivered) {
            return;
        }
        delivered = true;
        if (jsonObjectRequestListener != null) {
            jsonObjectRequestListener.onError(error);
        }
    }

    private void deliverProgress(final long bytesUploaded, final long totalBytes) {
        if (uploadProgressListener == null) {
            return;
        }
        AndroidNetworking.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled && !delivered && uploadProgressListener != null) {
                    uploadProgressListener.onProgress(bytesUploaded, totalBytes);
                }
            }
        });
    }

    /**
     * Wraps the multipart body to count the bytes written; reports each new whole percent.
     */
    private final class ProgressRequestBody extends RequestBody {

        private final RequestBody delegate;

        ProgressRequestBody(RequestBody delegate) {
            this.delegate = delegate;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long totalBytes = contentLength();
            Sink countingSink = new ForwardingSink(sink) {
                private long bytesWritten;
                private long lastPercent = -1;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    bytesWritten += byteCount;
                    // Progress is posted only when the whole percent changes, unlike the library,
                    // which reports after each write of the body. For example, a 1000-byte body
                    // written in one chunk gives a single callback at 100 percent. A length of 0
                    // or less posts nothing, and one upload gives at most 101 callbacks (0 to 100
                    // percent).
                    if (totalBytes > 0) {
                        long percent = bytesWritten * 100 / totalBytes;
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            deliverProgress(bytesWritten, totalBytes);
                        }
                    }
                }
            };
            BufferedSink bufferedSink = Okio.buffer(countingSink);
            delegate.writeTo(bufferedSink);
            bufferedSink.flush();
        }
    }

    /**
     * Collects the parts, the tag and the priority of a multipart upload.
     */
    public static class MultiPartBuilder {

        private final String url;
        private final Map<String, File> multipartFiles = new LinkedHashMap<>();
        private final Map<String, String> multipartParameters = new LinkedHashMap<>();
        private Object tag;
        private Priority priority = Priority.MEDIUM;

        public MultiPartBuilder(String url) {
            this.url = url;
        }

        public MultiPartBuilder addMultipartFile(String key, File file) {
            multipartFiles.put(key, file);
            return this;
        }

        public MultiPartBuilder addMultipartParameter(String key, String value) {
            multipartParameters.put(key, value);
            return this;
        }

        public MultiPartBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public MultiPartBuilder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}

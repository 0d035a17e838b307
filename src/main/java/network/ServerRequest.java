/*
 * A reply counts only when the status is 200 and the whole body can be read; every other outcome,
 * including any IOException, ends in onFailure.
 */
package network;

import android.content.Context;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A plain HTTP GET run off the main thread. The reply body, or the failure, is delivered on the
 * main thread.
 */
public class ServerRequest {
    private static final int TIMEOUT_MS = 15000;

    public interface ResponseCallback {
        void onResponse(String response);

        void onFailure();
    }

    public void sendRequest(Context context, String url, ResponseCallback callback) {
        // The Handler is made on the calling thread before the worker starts, and the context is
        // used only for its main looper.
        Handler mainHandler = new Handler(context.getMainLooper());
        new Thread(() -> {
            String body = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                try {
                    // Any other status, even another 2xx or a redirect that was not followed,
                    // leaves body null and so ends in onFailure.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        body = read(connection.getInputStream());
                    }
                } finally {
                    connection.disconnect();
                }
            } catch (IOException e) {
                // Any network or HTTP error ends in onFailure.
                body = null;
            }
            // This is a final copy for the posted lambda, because body is reassigned above.
            String response = body;
            mainHandler.post(() -> {
                if (response != null) {
                    callback.onResponse(response);
                } else {
                    callback.onFailure();
                }
            });
        }).start();
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The whole body is buffered in memory and decoded as UTF-8 whatever charset the reply
            // declares; try-with-resources closes the stream even when a read fails.
            return out.toString("UTF-8");
        }
    }
}

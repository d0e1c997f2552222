/*
 * Sends JSON POST requests on a shared pool of daemon threads and reports each outcome through a
 * ValueCallback. The request URL may first be moved to an origin taken from a system property. The
 * body is then written and the status checked. A 2xx reply is read as UTF-8 text, any
 * transactionId in it is recorded on the application object, and only then is onSuccess called.
 * Calls share no state apart from the thread pool and that application object, so any number of
 * requests can run at once.
 */
package com.bravavo.vaultxpm.utils.http;

import com.bravavo.vaultxpm.AppController;
import com.bravavo.vaultxpm.api.ValueCallback;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Posts JSON to the vault service off the calling thread. The callback runs on that background
 * thread, so screens hand its result to their Handler.
 */
public class HttpClient {
    /**
     * When set (for example "http://127.0.0.1:8080"), this origin replaces the one in every URL.
     */
    public static final String SERVICE_URL_PROPERTY = "vaultx.service.url";

    /**
     * A connection that cannot be set up within 15 s, or a read that stalls for 30 s, throws an
     * IOException and so ends in onFail.
     */
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    /**
     * Cached pool: idle threads are reused and new ones are made on demand, with no limit on
     * concurrent requests; daemon threads never keep the VM from exiting.
     */
    private static final ExecutorService mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "HttpClient");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * onSuccess gets the response body of a 2xx answer; any other status or an I/O error gives
     * onFail. A transactionId in the answer becomes the app's last transaction id.
     */
    public static void POST(final String url, final String body, final ValueCallback callback) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String response;
                try {
                    // A non-2xx status (null from post) and an IOException both end in onFail, so
                    // the callback cannot tell them apart.
                    response = post(serviceUrl(url), body);
                } catch (IOException e) {
                    response = null;
                }
                if (response == null) {
                    callback.onFail();
                    return;
                }
                // This runs before onSuccess, so the callback already sees the new last
                // transaction id.
                keepTransactionId(response);
                callback.onSuccess(response);
            }
        });
    }

    static String serviceUrl(String url) {
        String origin = System.getProperty(SERVICE_URL_PROPERTY);
        if (origin == null || origin.length() == 0) {
            return url;
        }
        int schemeEnd = url.indexOf("://");
        // Text without "://" is returned as it is.
        if (schemeEnd < 0) {
            return url;
        }
        int pathStart = url.indexOf('/', schemeEnd + 3);
        String path = pathStart < 0 ? "" : url.substring(pathStart);
        if (origin.endsWith("/")) {
            origin = origin.substring(0, origin.length() - 1);
        }
        return origin + path;
    }

    /**
     * Returns the body of a 2xx answer, or null for any other status.
     */
    private static String post(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The length is counted in UTF-8 bytes, not characters; for example "é" is 2 bytes.
            byte[] bytes = body.getBytes("UTF-8");
            // With a fixed length, the byte count is sent as Content-Length and the body is
            // streamed without being buffered or chunked.
            connection.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            int code = connection.getResponseCode();
            // For example, 204 passes and read returns an empty string, while 404 or 500 gives
            // null.
            if (code < 200 || code > 299) {
                return null;
            }
            return read(connection.getInputStream());
        } finally {
            // Runs on every path, including exceptions, so the connection is always released.
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // The bytes are gathered first and decoded once, so a multi-byte character split
            // across two 4096-byte reads is decoded correctly.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private static void keepTransactionId(String response) {
        AppController app = AppController.getInstance();
        // With no application instance there is nowhere to keep the id.
        if (app == null) {
            return;
        }
        try {
            // Example: {"transactionId":42} stores "42", while a JSON array, a bare string or
            // malformed text records nothing.
            JsonElement json = JsonParser.parseString(response);
            if (json.isJsonObject()) {
                JsonElement transactionId = json.getAsJsonObject().get("transactionId");
                if (transactionId != null && !transactionId.isJsonNull()) {
                    app.setLastTransactionId(transactionId.getAsString());
                }
            }
        } catch (RuntimeException e) {
            // Not a JSON object: nothing to keep.
        }
    }
}

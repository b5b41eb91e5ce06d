/*
 * Sends HTTP requests and reports the outcome to a dt callback. Both public entry points open a
 * connection with a 60-second connect timeout, let a db_2 configurer adjust it, and then hand it
 * to the private reader; the body-sending variant first writes a JSON payload of fixed length. The
 * reader picks the success or error stream by status code and joins every line. It gives the text
 * to cy.zza, either with String.class for the error method or with the caller's type for the
 * result method. Caught failures become "TIMEOUT", "<<Network Error>>" or the exception message.
 */
package com.google.android.gms.internal.c;

import com.google.android.gms.common.internal.s_2;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.Charset;

import org.json.JSONException;

public final class dw {

    /**
     * True only for 2xx codes; for example, 204 passes, while 302 and 404 do not.
     */
    private static final boolean zza(int i) {
        return i >= 200 && i < 300;
    }

    private static void zza(HttpURLConnection connection, dt<?> callback, Type type) {
        InputStream inputStream;
        try {
            int responseCode = connection.getResponseCode();
            if (zza(responseCode)) {
                inputStream = connection.getInputStream();
            } else {
                inputStream = connection.getErrorStream();
            }
            StringBuilder stringBuilder = new StringBuilder();
            // The stream is decoded as UTF-8 whatever the response headers say. Lines are joined
            // without separators, so a body of "{\n}" becomes "{}".
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"))) {
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    stringBuilder.append(line);
                }
            }
            String response = stringBuilder.toString();
            // The status code decides the path. A non-2xx body goes to the error method. A 2xx
            // body is converted with the caller's type, cast to da_2 and sent as the result.
            if (!zza(responseCode)) {
                callback.zza((String) cy.zza(response, String.class));
            } else {
                ((dt<Object>) callback).zza((da_2) cy.zza(response, type));
            }
        } catch (SocketTimeoutException e) {
            callback.zza("TIMEOUT");
        } catch (IOException | al e) {
            callback.zza(e.getMessage());
        } finally {
            // Runs on every path, including after a caught failure.
            connection.disconnect();
        }
    }

    public static void zza(String url, dt<?> callback, Type type, db_2 configurer) {
        try {
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            // The connect timeout is 60000 ms, or 60 s; no read timeout is set here.
            httpURLConnection.setConnectTimeout(60000);
            // The configurer runs after the defaults, so it can override the timeout or add
            // headers before any traffic.
            configurer.zza(httpURLConnection);
            zza(httpURLConnection, callback, type);
        } catch (SocketTimeoutException e) {
            callback.zza("TIMEOUT");
        } catch (UnknownHostException e) {
            callback.zza("<<Network Error>>");
        } catch (IOException e) {
            callback.zza(e.getMessage());
        }
    }

    public static void zza(String url, cx body, dt<?> callback, Type type, db_2 configurer) {
        try {
            s_2.l(body);
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            httpURLConnection.setDoOutput(true);
            // The body is encoded with the platform default charset, while responses are decoded
            // as UTF-8.
            byte[] bytes = body.zza().getBytes(Charset.defaultCharset());
            // Fixed-length streaming fixes the Content-Length at bytes.length, so exactly that
            // many bytes must be written.
            httpURLConnection.setFixedLengthStreamingMode(bytes.length);
            httpURLConnection.setRequestProperty("Content-Type", "application/json");
            httpURLConnection.setConnectTimeout(60000);
            configurer.zza(httpURLConnection);
            // The body must be written and its stream closed before the reader asks for the
            // response code.
            try (OutputStream outputStream = new BufferedOutputStream(httpURLConnection.getOutputStream(), bytes.length)) {
                outputStream.write(bytes, 0, bytes.length);
            }
            zza(httpURLConnection, callback, type);
        } catch (SocketTimeoutException e) {
            callback.zza("TIMEOUT");
        } catch (UnknownHostException e) {
            callback.zza("<<Network Error>>");
        } catch (IOException | JSONException | NullPointerException e) {
            callback.zza(e.getMessage());
        }
    }
}

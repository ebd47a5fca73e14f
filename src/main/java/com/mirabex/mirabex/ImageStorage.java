package com.mirabex.mirabex;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The shared image storage that keeps the photos and signatures of tasks and comps. It is a path
 * of the server, so it follows the server setting: the service address (AL.getALService(), set at
 * sign-in) plus "images/". An image is named after its file and read back at getImageUrl(name).
 */
public class ImageStorage {

    private static final String IMAGES_PATH = "images/";

    private static final int TIMEOUT_MS = 30000;

    private ImageStorage() {
    }

    /** address of the storage, ending in "/"; null while no service address is set (not signed in) */
    public static String getStorageUrl() {
        String service = AL.getALService();
        if (service == null || service.isEmpty()) {
            return null;
        }
        return (service.endsWith("/") ? service : service + "/") + IMAGES_PATH;
    }

    /** address of the image name; null while no service address is set */
    public static String getImageUrl(String name) {
        String storage = getStorageUrl();
        if (storage == null) {
            return null;
        }
        try {
            return storage + URLEncoder.encode(name, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** uploads a local file under its own file name */
    public static void UploadImage(String path) throws IOException {
        File file = new File(path);
        try (InputStream in = new FileInputStream(file)) {
            UploadImage(file.getName(), in, (int) file.length());
        }
    }

    /** uploads length bytes of the stream as the blob name */
    public static void UploadImage(String name, InputStream stream, int length) throws IOException {
        HttpURLConnection connection = open(name, "PUT");
        try {
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(length);
            connection.setRequestProperty("x-ms-blob-type", "BlockBlob");
            connection.setRequestProperty("Content-Type", "image/jpeg");
            try (OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[8192];
                int left = length;
                int read;
                while (left > 0 && (read = stream.read(buffer, 0, Math.min(buffer.length, left))) > 0) {
                    out.write(buffer, 0, read);
                    left -= read;
                }
            }
            check(connection, name);
        } finally {
            connection.disconnect();
        }
    }

    /** deletes the blob name; one that is not there counts as deleted */
    public static void DeleteImage(String name) throws IOException {
        HttpURLConnection connection = open(name, "DELETE");
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_NOT_FOUND) {
                check(connection, name);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static HttpURLConnection open(String name, String method) throws IOException {
        String address = getImageUrl(name);
        if (address == null) {
            throw new IOException("Image storage: no server address (not signed in) for " + name);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        return connection;
    }

    private static void check(HttpURLConnection connection, String name) throws IOException {
        int code = connection.getResponseCode();
        if (code < 200 || code >= 300) {
            throw new IOException("Image storage: " + code + " " + connection.getResponseMessage() + " for " + name);
        }
    }
}

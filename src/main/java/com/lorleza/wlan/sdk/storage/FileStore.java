/*
 * Keeps small values as files named by their key under the app's files dir. That dir is resolved
 * through SDKManager's context on every call, so SDKManager must hold a context before any access.
 * Strings, ints and booleans are stored as their text, and putString with null deletes the file.
 * The getters fall back to null or the default when the file is missing or unreadable, and
 * isExpired takes the file's modification time as the age of the value.
 */
package com.lorleza.wlan.sdk.storage;

import com.lorleza.wlan.sdk.scan.SDKManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The SDK's store: one file per key in the app's files dir, so the report files can be listed and
 * read back by name.
 */
public class FileStore {
    private static FileStore instance = null;

    private FileStore() {
    }

    public static synchronized FileStore getInstance() {
        if (instance == null) {
            instance = new FileStore();
        }
        return instance;
    }

    private static File file(String name) {
        return new File(SDKManager.getContext().getFilesDir(), name);
    }

    public final boolean contains(String name) {
        return file(name).exists();
    }

    /** True when the file exists and was last written more than ageMs ago. */
    public final boolean isExpired(String name, long ageMs) {
        File f = file(name);
        // A missing file is never expired, because exists() is checked first. For example, a file
        // written 10 s ago with ageMs 5000 gives true.
        return f.exists() && System.currentTimeMillis() - f.lastModified() > ageMs;
    }

    /** The file's bytes, or null when it can't be read. */
    public final byte[] read(String name) {
        InputStream in = null;
        // A missing file makes FileInputStream throw FileNotFoundException, an IOException, so
        // read returns null for it as for any read error.
        try {
            in = new FileInputStream(file(name));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public final void write(String name, byte[] data, boolean append) {
        OutputStream out = null;
        try {
            // With append false the file is truncated first; with true the bytes go at its end.
            // Write errors are only printed, so callers can't tell that the value wasn't stored.
            out = new FileOutputStream(file(name), append);
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public final void delete(String name) {
        file(name).delete();
    }

    public final String getString(String key) {
        byte[] data = read(key);
        return data == null ? null : new String(data);
    }

    /** A null value removes the key. */
    public final void putString(String key, String value) {
        if (value == null) {
            delete(key);
        } else {
            write(key, value.getBytes(), false);
        }
    }

    public final int getInt(String key, int def) {
        try {
            // A missing key gives getString null, and Integer.parseInt(null) throws
            // NumberFormatException, so that case returns def too, as does text like "12a".
            return Integer.parseInt(getString(key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public final void putInt(String key, int value) {
        putString(key, String.valueOf(value));
    }

    public final boolean getBoolean(String key, boolean def) {
        String value = getString(key);
        // Any stored text other than "true", ignoring case, reads as false rather than def; only a
        // missing file gives def.
        return value == null ? def : Boolean.parseBoolean(value);
    }

    public final void putBoolean(String key, boolean value) {
        putString(key, String.valueOf(value));
    }
}

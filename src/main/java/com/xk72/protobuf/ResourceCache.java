package com.xk72.protobuf;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * The descriptor files and URLs that protobuf bodies are read with, each kept for a time after it
 * is read so that showing further bodies does not read it again.
 */
public class ResourceCache {
    private static final ResourceCache instance = new ResourceCache();

    private final Map<String, Entry> entries = new HashMap<>();

    public static ResourceCache getInstance() {
        return instance;
    }

    /**
     * Opens the file or URL at the location; what is read is kept for ttl milliseconds, and a ttl
     * of 0 or less reads it each time.
     */
    public InputStream open(String location, long ttl) throws IOException {
        // A ttl of 0 or less bypasses the cache and leaves any stored entry as it is.
        if (ttl <= 0) {
            return read(location);
        }
        // The lock is held during the read, so a slow URL holds up every cached open, but no two
        // cached reads run at once.
        synchronized (entries) {
            Entry entry = entries.get(location);
            // An expired entry is read again and replaced; entries leave the map only through
            // clear.
            if (entry == null || entry.expires < System.currentTimeMillis()) {
                // If the read fails, the IOException is thrown and any old entry stays in the map.
                try (InputStream in = read(location)) {
                    entry = new Entry(in.readAllBytes(), System.currentTimeMillis() + ttl);
                }
                entries.put(location, entry);
            }
            // Each caller gets its own stream over the shared bytes.
            return new ByteArrayInputStream(entry.data);
        }
    }

    private static InputStream read(String location) throws IOException {
        // Text with a scheme prefix is read as a URL unless a file of that name exists. The regex
        // needs two or more characters before ':', so a drive like "C:\x" is read as a file.
        return location.matches("[a-zA-Z][a-zA-Z0-9+.-]+:.*") && !new File(location).exists() ? new URL(location).openStream() : new FileInputStream(location);
    }

    public void clear() {
        synchronized (entries) {
            entries.clear();
        }
    }

    private static class Entry {
        final byte[] data;
        final long expires;

        Entry(byte[] data, long expires) {
            this.data = data;
            this.expires = expires;
        }
    }
}

/*
 * Each method applies its step only when the method string names it, and otherwise passes the data
 * through unchanged, so both sides must use the same method strings. SdkServer reads a request by
 * un-gzipping with "1" and then Base64-decoding with "2", and it answers by doing the reverse.
 */
package com.synodex.sdk.a.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** The SDK's request encoding: method "2" is Base64 over UTF-8, method "1" is gzip. */
public class Encrypt2 {
    public static String encode(String text, String method) {
        return "2".equals(method) ? Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)) : text;
    }

    public static String decode(String text, String method) {
        return "2".equals(method) ? new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8) : text;
    }

    public static void compress(OutputStream out, String text, String method) throws IOException {
        // try-with-resources closes the caller's stream too, whether it is wrapped in gzip or used
        // directly, so nothing more can be written to it afterwards.
        try (OutputStream stream = "1".equals(method) ? new GZIPOutputStream(out) : out) {
            stream.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    public static String decompress(InputStream in, String method) throws IOException {
        // The caller's input stream is closed here as well, and readAllBytes reads it to the end.
        try (InputStream stream = "1".equals(method) ? new GZIPInputStream(in) : in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}

/*
 * Reads whole files or streams into strings by copying through an 8 KB buffer into memory and
 * decoding the bytes as UTF-8 once at the end.
 */
package com.ixtafen.ad.core;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    public static class Text {
        /**
         * Reads a UTF-8 text file. A file that cannot be read gives "", which no JSON parser
         * accepts.
         */
        public static String readFile(String path) {
            try (InputStream is = new FileInputStream(path)) {
                return readStream(is);
            } catch (IOException | NullPointerException e) {
                return "";
            }
        }

        /**
         * Reads the stream to its end as UTF-8. The caller closes it.
         */
        public static String readStream(InputStream is) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = is.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
            }
            // Decoding only after all bytes are in keeps a multi-byte character from being split
            // across two buffers.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}

package com.elravo.baseutil;

import com.elravo.logger.util.RunLog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

public final class FileUtils {

    public static String readText(File file) {
        // Reads the whole file into memory as UTF-8.
        return readFile(file.getPath(), "utf-8");
    }

    public static String readFile(String path, String charset) {
        try {
            // Only IOException is caught; an unknown charset name throws an unchecked exception.
            return new String(Files.readAllBytes(new File(path).toPath()), Charset.forName(charset));
        } catch (IOException e) {
            RunLog.w("FileUtils", "read " + path + " failed: " + e);
            // A failed read gives null, so callers must check for it.
            return null;
        }
    }

    public static boolean deleteFile(String path) {
        // False when the file is missing, cannot be deleted, or is a non-empty directory.
        return new File(path).delete();
    }
}

package com.renbelio.adminconsole;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public final class FileUtilities {
    private static final Pattern RESERVED_FS_CHARACTERS = Pattern.compile("[/\\\\?%*:|\"<>~]");
    private static final String DEFAULT_FILE_NAME = "file";

    private FileUtilities() {} // static utility

    /**
     * Ensure a directory exists (like {@code mkdir -p}).
     *
     * @param file directory to be created.
     * @throws IllegalStateException the directory did not exist and could not be created
     */
    public static void ensureDirectoryExists(File file) {
        if (!file.exists()) {
            boolean created = file.mkdirs();
            if (!created) {
                throw new IllegalStateException("Failed to create directory: " + file);
            }
        }
    }

    /**
     * Resolves filename under rootDirectory and rejects results outside it, so names such as
     * "../x" or absolute paths fail.
     */
    public static String buildAndCheckFilePath(File rootDirectory, String filename) throws IOException {
        File targetDirectory = rootDirectory.getCanonicalFile();
        // Canonical forms resolve ".." and symbolic links before the containment check, so the
        // check sees the real location.
        File targetFile = new File(targetDirectory, filename).getCanonicalFile();

        if (targetFile.equals(targetDirectory) || !targetFile.toPath().startsWith(targetDirectory.toPath())) {
            // Thrown rather than returning null so callers cannot mistake a rejected name for a
            // usable path.
            throw new IllegalArgumentException(
                    MessageFormat.format("Path traversal attempt using file name [{0}] failed", filename));
        }
        return targetFile.getCanonicalPath();
    }

    /**
     * Null in gives null out; any other input yields a non-empty name with no leading dot unless
     * it is a lone extension.
     */
    public static String normalizeFileName(String filename) {
        if (filename == null) {
            return null;
        }
        // replace reserved characters and any trailing and leading underscores
        String result = RESERVED_FS_CHARACTERS.matcher(filename).replaceAll("_");
        // For example "a/b" becomes "a_b", and "_x_" becomes "x".
        String resultWithDots = StringUtils.strip(result, "_");

        // the next check prevents creating hidden files
        if (resultWithDots.startsWith(".") && StringUtils.countMatches(resultWithDots, ".") == 1) {
            // dot file, add some default name
            return DEFAULT_FILE_NAME + resultWithDots;
        }
        // strip both underscores and dots (last might appear after replacement of reserved characters)
        // to avoid creating hidden files
        result = StringUtils.strip(resultWithDots, "._");
        // Input made only of reserved characters, dots and underscores, such as "..", ends up
        // empty and falls back to "file".
        if (result.isEmpty()) {
            result = DEFAULT_FILE_NAME;
        }
        return result;
    }

}

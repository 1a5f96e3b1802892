package app.util;

import java.io.File;

/** Deletes a downloaded file (a translation, a dictionary) from the app's storage. */
public final class FileDeleter {

    private FileDeleter() {
    }

    public static void delete(String path) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (file.isFile()) {
            file.delete();
        }
    }
}

package com.lormeno.mobileapp.utilities;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Object created for extracting files inside a zip.
 */

public class ZipUtils {
    private static final int BYTE_ARRAY = 8192;

    private String mLocation;

    /**
     * location is joined to entry names by plain concatenation, so it must end with a path
     * separator. The target directory is created here.
     */
    public ZipUtils(String location) {
        mLocation = location;

        dirChecker("");
    }

    /**
     * Extracts all files from a zip file to a designated directory.
     *
     * @param inputStream input of a zip file to extract
     */
    public void unzipFiles(InputStream inputStream) {
        try (ZipInputStream zipInputStream = new ZipInputStream(inputStream)) {

            // Read Zip file
            ZipEntry zipEntry = zipInputStream.getNextEntry();

            while (zipEntry != null) {
                // Get the name of the file to extract inside
                // the zip
                String entryName = zipEntry.getName();
                DebugLog.d("entryName=" + entryName);

                // Wrapping the name in slashes catches "..", "../x", "a/../b" and "a/.." alike.
                if (("/" + entryName + "/").contains("/../")) {
                    // Skip entries that would escape the target directory
                    DebugLog.d("skipping entryName=" + entryName);
                } else if (!zipEntry.isDirectory()) {
                    // create dir if required while unzipping
                    int index = entryName.lastIndexOf('/');
                    // Parent directories are created before the file is opened. Index 0 means a
                    // leading '/' with no directory part.
                    if (index > 0) {
                        dirChecker(entryName.substring(0, index));
                    }

                    String filePath = mLocation + entryName;

                    File file = new File(filePath);

                    // Extract fileOutput stream
                    try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {

                    byte[] buffers = new byte[BYTE_ARRAY];

                    int byteCount;

                    // Reads only the current entry; -1 marks the end of that entry, not the end of
                    // the archive.
                    while ((byteCount = zipInputStream.read(buffers)) != -1) {
                        fileOutputStream.write(buffers, 0, byteCount);
                    }

                    fileOutputStream.close();
                    }
                } else {
                    // Create a folder if detects
                    // a folder inside the directory
                    dirChecker(entryName);
                }

                // Moves on only after the current entry has been read to its end.
                zipInputStream.closeEntry();

                // loop until get null value
                zipEntry = zipInputStream.getNextEntry();

            }

            zipInputStream.close();
        } catch (IOException e) {
            // An IOException stops extraction, and files already written stay on disk.
            DebugLog.e(e);
        }
    }

    /**
     * Checks a directory and creates a directory
     * if it's non existent.
     *
     * @param dirName directory path of a file
     */
    private boolean dirChecker(String dirName) {
        // Returns true when the directory already exists or was created.
        File file = new File(mLocation + dirName);

        boolean isDirCreated = true;

        if (!file.isDirectory()) {
            isDirCreated = file.mkdirs();
        }

        DebugLog.d("directory creator", "file=" + file.getAbsolutePath(),
                "result=" + isDirCreated);

        return isDirCreated;
    }
}

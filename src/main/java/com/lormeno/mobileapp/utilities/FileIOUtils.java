/*
 * Reads text from raw resources or streams, copies streams, and saves bitmaps as PNG files. Each
 * method closes the streams it receives or opens, so callers must not reuse them afterwards. Only
 * the text readers pass IOException on to the caller. The copy and bitmap methods log failures
 * through DebugLog and return normally.
 */
package com.lormeno.mobileapp.utilities;

import android.content.Context;
import android.graphics.Bitmap;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class FileIOUtils {
    private static final int COPY_BUFFER_SIZE = 1024;

    /**
     * The stream opened here is closed by readTextFileFromInputStream.
     */
    public static String readRawTextFile(Context ctx, int resId)
            throws IOException {
        InputStream inputStream = ctx.getResources().openRawResource(resId);
        return readTextFileFromInputStream(inputStream);

    }

    /**
     * Lines are joined with no separator, so "a\nb" yields "ab". Bytes are decoded with the
     * platform default charset.
     */
    public static String readTextFileFromInputStream(InputStream fileStreamIn) throws IOException{
        InputStreamReader isr = null;
        BufferedReader br = null;
        StringBuilder fileTextContent = new StringBuilder();
        try {
            isr = new InputStreamReader(fileStreamIn);
            br = new BufferedReader(isr);

            String readLine;
            while ((readLine = br.readLine()) != null) {
                fileTextContent.append(readLine);
            }
        } finally {
            if (isr != null) {
                isr.close();
            }
            if (br != null) {
                br.close();
            }
        }

        return fileTextContent.toString();
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. A failure partway leaves the copy partial
     * and is only logged. The output is flushed before it is closed.
     */
    public static void copyFileStream(InputStream input, OutputStream output) {
        try {
            byte[] buffer = new byte[COPY_BUFFER_SIZE];
            int length;
            while ((length = input.read(buffer)) != -1) {
                output.write(buffer, 0, length);
            }
        } catch (IOException e) {
            DebugLog.e(e);
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.flush();
                    output.close();
                }
            } catch (Exception e) {
                DebugLog.e(e);
            }
        }
    }

    /**
     * FileOutputStream creates the file or overwrites an existing one. Failures leave no exception
     * for the caller.
     */
    public static void writeBitmapToFileAsPng(Bitmap bitmap, File fileToWrite) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(fileToWrite);
            // PNG is a lossless format, the quality value is ignored
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
        } catch (Exception e) {
            DebugLog.e(e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                DebugLog.e(e);
            }
        }
    }

}

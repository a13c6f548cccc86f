/*
 * File helpers for the external storage root and the app cache directory. They read or write a
 * whole file as UTF-8 text, turn IO errors into a logged "" or false result, and always close the
 * stream.
 */
package cn.m4399.recharge.utils.common;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FtnnIOUtils {

    public static File getExternalFile(String name) {
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    public static File getCacheFile(Context context, String name) {
        return new File(context.getCacheDir(), name);
    }

    /**
     * @return the file's text, or "" when it can't be read
     */
    public static String readFile(File file) {
        // The buffer is sized from the file's length. A missing file reports 0 and is then caught
        // when the stream opens.
        byte[] data = new byte[(int) file.length()];
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            int n = 0;
            // A single read may return fewer bytes than asked for, so this loops. For example, a
            // 5-byte file read as 3 and then 2 gives n = 5. At end of stream it stops early.
            while (n < data.length) {
                int read = in.read(data, n, data.length - n);
                if (read < 0) {
                    break;
                }
                n += read;
            }
            // Only the n bytes actually read are decoded, so a file that shrank after length() was
            // taken gives no trailing zero bytes.
            return new String(data, 0, n, "UTF-8");
        } catch (IOException e) {
            FtnnLog.d("Read " + file + " failed: " + e.getMessage());
            return "";
        } finally {
            close(in);
        }
    }

    public static boolean writeFile(File file, String text) {
        OutputStream out = null;
        try {
            // FileOutputStream without the append flag replaces any existing content.
            out = new FileOutputStream(file);
            out.write(text.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            FtnnLog.d("Write " + file + " failed: " + e.getMessage());
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * Close failures are swallowed, so they never replace the read or write result already chosen.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}

// Working replacement for cn.yohoutils.StorageUtil: object files via Java serialization, ints in SharedPreferences.
package cn.yohoutils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class StorageUtil {

    /** The object stored in the file at path, or null when it is missing or unreadable. */
    public static Object FileToObject(String path) {
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(path));
            return in.readObject();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception e) {
            }
        }
    }

    public static void SerializeToFile(Object obj, String path) {
        ObjectOutputStream out = null;
        try {
            File parent = new File(path).getParentFile();
            if (parent != null) parent.mkdirs();
            out = new ObjectOutputStream(new FileOutputStream(path));
            out.writeObject(obj);
        } catch (Exception e) {
            Logger.e("StorageUtil", "SerializeToFile " + path + ": " + e);
        } finally {
            try {
                if (out != null) out.close();
            } catch (Exception e) {
            }
        }
    }

    /** 0 when the key was never saved. */
    public static int getIntDataFromSharedPreferences(Context context, String file, String key) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static void saveIntDataBySharedPreferences(Context context, String file, String key, int value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }
}

/*
 * Stores Serializable objects as files in the app's private files directory through Java object
 * streams, keyed by file name. saveObject, readObject and clearDataCache use the same name to
 * write, read and delete one entry. Errors are printed and swallowed, so callers never see an
 * exception.
 */
package brivario.project.rentalhouse.app.common;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 对象缓存：把可序列化对象存为应用私有目录中的文件
 */
public class BeanUtils {

    public static boolean emptyArray(Object[] array) {
        return array == null || array.length == 0;
    }

    public static void saveObject(Context context, Serializable object, String name) {
        // MODE_PRIVATE overwrites any existing file with that name. The object and everything it
        // refers to must be serializable.
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(name, Context.MODE_PRIVATE))) {
            out.writeObject(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 没有缓存或读取失败时为 null */
    public static Object readObject(Context context, String name) {
        // getFileStreamPath points at the same file that openFileOutput wrote, so the existence
        // check avoids an exception when nothing was saved.
        File file = context.getFileStreamPath(name);
        if (!file.exists()) {
            return null;
        }
        try (FileInputStream fileIn = new FileInputStream(file);
             ObjectInputStream in = new ObjectInputStream(fileIn)) {
            // The caller must cast the result. A read error or a class mismatch is printed and
            // gives null.
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void clearDataCache(Context context, String name) {
        // Deleting a name that does not exist is harmless here.
        context.deleteFile(name);
    }
}

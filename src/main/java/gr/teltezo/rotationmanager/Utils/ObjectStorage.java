/*
 * Saves and loads one Java-serialized object per file name in the first directory from
 * ContextCompat.getExternalCacheDirs. saveObject serializes to memory, then writes the bytes to
 * the file and returns whether the write completed. loadObject reads the file back and
 * deserializes it, and returns null when the file is missing or any step throws. Callers cast the
 * result back to the type they saved.
 */
package gr.teltezo.rotationmanager.Utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ObjectStorage {

    private static final String TAG = ObjectStorage.class.getSimpleName();

    public static Object loadObject(Context context, String fileName) {
        Object obj = null;
        // Index 0 is the primary external cache directory. saveObject builds the path the same
        // way, so both methods use the same file for a given name.
        File[] files_ = ContextCompat.getExternalCacheDirs(context);
        File file_ = new File(files_[0].getAbsolutePath(), fileName);
        if (file_.exists()) {
            try {
                FileInputStream inputStream_ = new FileInputStream(file_);
                byte e[] = new byte[inputStream_.available()];
                int i = 0;
                int j = -1;
                while ((j = inputStream_.read()) != -1) {
                    e[i] = (byte) j;
                    i++;
                }
                inputStream_.close();
                ObjectInputStream objectInputStream_ = new ObjectInputStream(new ByteArrayInputStream(e));
                obj = objectInputStream_.readObject();
                objectInputStream_.close();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return obj;
    }

    public static boolean saveObject(Context context, String fileName, Object object) {
        boolean isSaved = false;
        File[] files_ = ContextCompat.getExternalCacheDirs(context);
        File file_ = new File(files_[0].getAbsolutePath(), fileName);
        ByteArrayOutputStream byteArrayOutputStream_ = new ByteArrayOutputStream();
        file_.exists();
        try {
            ObjectOutputStream objectOutputStream_ = new ObjectOutputStream(byteArrayOutputStream_);
            objectOutputStream_.writeObject(object);
        } catch (IOException exception) {
            exception.printStackTrace();
        }
        byte array[] = byteArrayOutputStream_.toByteArray();
        try {
            // FileOutputStream truncates an existing file, so each save replaces the earlier
            // contents completely.
            FileOutputStream fileOutputStream_ = new FileOutputStream(file_);
            fileOutputStream_.write(array);
            fileOutputStream_.close();
            // Set only after both write and close return without throwing.
            isSaved = true;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return isSaved;
    }
}

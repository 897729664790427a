/*
 * Converts a Serializable object to a Base64 string with Java serialization, and back again, for
 * storing objects as text. deserialize accepts only text produced by serialize. Both directions
 * close their object stream in a finally block.
 */
package com.telvolio.webapp.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 对象与字符串互转(Java序列化 + Base64), 用于把对象存进 SharedPreferences
 */
public class SerializeUtils {

    /**
     * 对象(须实现 Serializable)转为 Base64 字符串
     */
    public static String serialize(Object object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        try {
            out.writeObject(object);
        } finally {
            out.close();
        }
        // The ObjectOutputStream is already closed here, so all its buffered data has reached the
        // byte array. Base64.DEFAULT may add line breaks, which decoding with DEFAULT accepts.
        return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
    }

    /**
     * serialize 的逆操作; 类找不到时按 IOException 抛出
     */
    public static Object deserialize(String text) throws IOException {
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.DEFAULT)));
        try {
            return in.readObject();
        } catch (ClassNotFoundException e) {
            // Wrapping ClassNotFoundException lets callers handle a single exception type, for
            // example when the stored object's class is no longer present.
            throw new IOException(e);
        } finally {
            in.close();
        }
    }
}

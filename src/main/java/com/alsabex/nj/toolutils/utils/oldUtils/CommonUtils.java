/*
 * Static helpers for a blank-string check, an active-network check and an MD5 hex digest.
 */
package com.alsabex.nj.toolutils.utils.oldUtils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 常用工具类
 */
public class CommonUtils {

    /**
     * 判断字符串是否为空（null或只含空白）
     */
    public static boolean isNull(String str) {
        // trim strips every character up to the space character, so a string of only spaces or
        // tabs also counts as empty.
        return str == null || str.trim().length() == 0;
    }

    /**
     * 判断网络是否连接
     */
    public static boolean isNetworkConnected(Context context) {
        // A null context or a missing service reports not connected instead of throwing.
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 密码加密：UTF-8字节的MD5，32位小写十六进制（服务端按同样方式比对）
     */
    public static String hash(String str) {
        if (str == null) {
            // null is hashed as the empty string, so hash(null) equals hash("").
            str = "";
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // The mask makes the byte unsigned: byte -1 gives 255, which becomes "ff"; byte 10
                // gives "a", and the leading '0' turns it into "0a", so 16 bytes always give 32
                // characters.
                int v = b & 0xff;
                if (v < 0x10) {
                    sb.append('0');
                }
                sb.append(Integer.toHexString(v));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to support MD5 and UTF-8, so these are rethrown
            // unchecked.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Computes the MD5 of a file by streaming it and compares the hex result with an expected
 * checksum.
 */
package cn.jpush.android.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Checks a downloaded file against its checksum.
 */
public final class FileVerifier {
    /** True for an empty hash, else whether the file's MD5 (hex) matches it. */
    public static boolean verify(String hash, File file) {
        // A null or empty hash means no check is made.
        if (TextUtils.isEmpty(hash)) {
            return true;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // Reads 8 KB blocks, so a large file never needs a buffer of its own size.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                md5.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : md5.digest()) {
                hex.append(String.format("%02x", b));
            }
            // The digest text is lower case; equalsIgnoreCase lets an upper-case checksum match
            // too.
            return hex.toString().equalsIgnoreCase(hash);
        } catch (IOException | NoSuchAlgorithmException e) {
            // A missing or unreadable file counts as a mismatch, not an error.
            return false;
        }
    }
}

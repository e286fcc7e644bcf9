/*
 * Loads four channel settings from the quick.ini asset into static fields that the rest of the
 * adapter reads directly. initData streams the file line by line, skips blank lines and lines
 * beginning with ';', and closes the readers whatever happens.
 */
package com.daldara.game.sdk.platform.quick;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 渠道商提供的基础数据，从 assets/quick.ini 读取
 */
public class QuickData {
    public static String productCode;// 游戏编号
    public static String productKey;// 游戏秘钥
    public static String platformName;// 渠道名称
    public static String payWayCode;// 渠道支付编号
    public static void initData(Context context) {
        InputStream in = null;
        BufferedReader br = null;
        try {
            in = context.getAssets().open("quick.ini");
            br = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = br.readLine()) != null) {
                if (!TextUtils.isEmpty(line) && !line.startsWith(";")) {
                    if (line.contains("productCode")) {
                        // Matching uses contains, so a line naming the key anywhere is taken. The
                        // value is everything after the first '=' and is not trimmed; with no '='
                        // indexOf gives -1, so the whole line becomes the value. A later matching
                        // line overwrites an earlier one.
                        productCode = line.substring(line.indexOf("=") + 1);
                    }
                    if (line.contains("productKey")) {
                        productKey = line.substring(line.indexOf("=") + 1);
                    }
                    if (line.contains("platformName")) {
                        platformName = line.substring(line.indexOf("=") + 1);
                    }
                    if (line.contains("payWayCode")) {
                        payWayCode = line.substring(line.indexOf("=") + 1);
                    }
                }
            }
        } catch (Throwable e) {
            // If the asset cannot be opened or read, the fields keep their previous values, which
            // are null on the first load.
            e.printStackTrace();
        } finally {
            closeAll(br, in);
        }
    }

    /**
     * Closes each stream in turn and swallows any failure, including the one raised for a stream
     * that is still null because open failed.
     */
    private static void closeAll(Closeable ...cs){
        for (Closeable c : cs) {
            try {
                c.close();
            } catch (Throwable e) {
            }
        }
    }
}

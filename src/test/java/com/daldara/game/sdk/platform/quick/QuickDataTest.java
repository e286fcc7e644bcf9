/*
 * Robolectric test of how QuickData.initData parses assets/quick.ini into its static fields.
 * withQuickIni builds a throwaway APK holding only that asset and serves it through a
 * ContextWrapper whose getAssets returns a new AssetManager on that file, so the test needs no
 * real assets.
 */
package com.daldara.game.sdk.platform.quick;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class QuickDataTest {
    /** A context whose assets hold only the given quick.ini. */
    private static Context withQuickIni(String ini) throws IOException {
        File apk = File.createTempFile("quick", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // The entry sits under assets/ because an AssetManager maps an APK's entries below
            // assets/ to asset names, so this one opens as quick.ini.
            zip.putNextEntry(new ZipEntry("assets/quick.ini"));
            zip.write(ini.getBytes());
            zip.closeEntry();
        }
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }

    @Test
    public void skipsCommentsLetsALaterLineWinAndTakesALineWithoutEqualsWhole() throws IOException {
        // Traced: productCode=1 stays because ;productCode=2 is a comment, productKey=a is
        // replaced by the later b, and platformName, with no '=', becomes its own value.
        QuickData.initData(withQuickIni("productCode=1\n;productCode=2\nproductKey=a\nproductKey=b\nplatformName\n"));
        assertEquals("1", QuickData.productCode);
        assertEquals("b", QuickData.productKey);
        assertEquals("platformName", QuickData.platformName);
    }
}

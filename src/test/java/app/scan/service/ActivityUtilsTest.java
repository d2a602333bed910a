package app.scan.service;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

// The plain Application: these rules need no app start.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ActivityUtilsTest {

    @Test
    public void fileHashIsLowercaseHex() throws Exception {
        File file = File.createTempFile("apk", ".bin");
        Files.write(file.toPath(), "abc".getBytes(StandardCharsets.US_ASCII));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", ActivityUtils.getFileHash("SHA-256", file));
        file.delete();
    }

    @Test
    public void appNameFallsBackToPackageName() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("no.such.app", ActivityUtils.getAppName(context, "no.such.app"));
    }
}

/*
 * Checks that UncaughtExceptionLogger writes a single report file into the directory it is given;
 * the handler is called directly, so no thread has to die.
 */
package com.rensadex.xybridcommonlibrary.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UncaughtExceptionLoggerTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void writesTheReportToAnExceptionFile() throws IOException {
        IllegalStateException ex = new IllegalStateException("sensor gone");
        // The directory path ends in a slash because the logger is given a prefix for its file
        // name.
        new UncaughtExceptionLogger(mFolder.getRoot().getPath() + "/").uncaughtException(Thread.currentThread(), ex);

        File[] files = mFolder.getRoot().listFiles();
        assertEquals(1, files.length);
        // The file name must be exactly fourteen digits followed by ".exception".
        assertTrue(files[0].getName().matches("\\d{14}\\.exception"));
        String report = new String(Files.readAllBytes(files[0].toPath()));
        assertTrue(report.startsWith("Exception Report:\n"));
        assertTrue(report.contains("getMessage():\nsensor gone\n"));
        assertTrue(report.contains("toString():\njava.lang.IllegalStateException: sensor gone\n"));
        // Only the top stack frame is checked, in StackTraceElement.toString form and followed by
        // a newline.
        assertTrue(report.contains("getStackTrace():\n" + ex.getStackTrace()[0] + "\n"));
    }
}

/*
 * Exercises UpdateManager against the test server's copies of feng.zip, site_rules.zip and
 * sha256sum.txt. Each test rewrites those files through changed() and serve() and then runs
 * checkUpdate, and the originals are put back afterwards. Correct sums must lead to the new engine
 * file on disk and the new rule loaded into FengProxy. Wrong sums leave everything as it was. A
 * load that outruns its timeout must not stop the engine answering.
 */
package com.lanravik.phoenix.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lanravik.phoenix.AppDriver;
import com.lanravik.phoenix.TestPhoenixApplication;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import kotlin.Unit;

/** Updates: changed feng.zip and site_rules.zip are fetched, verified against sha256sum.txt and reloaded; bad sums are refused. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
    /**
     * A page that only EXTRA_RULE matches, so a non-null match shows that the updated rules were
     * loaded.
     */
    private static final String EXTRA = "http://extra.example/page";
    private static final String EXTRA_RULE =
            "module.exports = { pages: [{ url: /^http:\\/\\/extra\\.example\\//, type: 'movie/url', parse: d => ({ url: d.url }) }] };";
    /**
     * Indexes into SERVED line up with original: 0 is feng.zip, which a test reuses unchanged.
     */
    private static final String[] SERVED = {"feng.zip", "site_rules.zip", "sha256sum.txt"};
    /**
     * Snapshots taken before each test, so the changes can be undone.
     */
    private final byte[][] original = new byte[SERVED.length][];

    @Before
    public void setUp() throws Exception {
        AppDriver.awaitEngine();
        for (int i = 0; i < SERVED.length; i++) {
            original[i] = FileUtils.readFileToByteArray(new File(TestPhoenixApplication.serverRoot, SERVED[i]));
        }
    }

    @After
    public void tearDown() throws Exception {
        for (int i = 0; i < SERVED.length; i++) {
            // Restores the served files so later tests see the originals.
            FileUtils.writeByteArrayToFile(new File(TestPhoenixApplication.serverRoot, SERVED[i]), original[i]);
        }
    }

    /** A served zip with text appended to entry (or entry added when missing, after its folder's own entry). */
    private byte[] changed(String zipName, String entry, String text) throws Exception {
        // The new archive is built in memory and the served file is left untouched.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipFile old = new ZipFile(new File(TestPhoenixApplication.serverRoot, zipName));
             ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // Every old entry is copied under its own name, in order.
            for (ZipEntry e : Collections.list(old.entries())) {
                zip.putNextEntry(new ZipEntry(e.getName()));
                zip.write(old.getInputStream(e).readAllBytes());
                if (e.getName().equals(entry)) {
                    zip.write(text.getBytes(StandardCharsets.UTF_8));
                    // Null marks the text as placed, so it is not added a second time below.
                    text = null;
                }
            }
            if (text != null) {
                if (entry.contains("/")) {
                    // For "more/extra.js" this first adds "more/", the folder's own entry, as zip
                    // tools write it.
                    zip.putNextEntry(new ZipEntry(entry.substring(0, entry.lastIndexOf('/') + 1)));
                }
                zip.putNextEntry(new ZipEntry(entry));
                zip.write(text.getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes.toByteArray();
    }

    /**
     * Writes both archives and a sum list in sha256sum's "hex  name" form. With rightSums false,
     * both lines carry the digest of an unrelated string.
     */
    private void serve(byte[] feng, byte[] rules, boolean rightSums) throws Exception {
        FileUtils.writeByteArrayToFile(new File(TestPhoenixApplication.serverRoot, "feng.zip"), feng);
        FileUtils.writeByteArrayToFile(new File(TestPhoenixApplication.serverRoot, "site_rules.zip"), rules);
        String wrong = DigestUtils.sha256Hex("something else");
        FileUtils.writeStringToFile(new File(TestPhoenixApplication.serverRoot, "sha256sum.txt"),
                (rightSums ? DigestUtils.sha256Hex(feng) : wrong) + "  feng.zip\n"
                        + (rightSums ? DigestUtils.sha256Hex(rules) : wrong) + "  site_rules.zip\n", StandardCharsets.UTF_8);
    }

    /** checkUpdate's (success, updated); wakes again if the wake came before the updater waited. */
    private String checkUpdate() throws Exception {
        String[] result = new String[1];
        CountDownLatch done = new CountDownLatch(1);
        // The Kotlin callback receives (success, updated) and must return Unit.
        UpdateManager.INSTANCE.checkUpdate((success, updated) -> {
            result[0] = success + " " + updated;
            done.countDown();
            return Unit.INSTANCE;
        });
        // Waits up to 15 two-second rounds, about 30 s, and wakes the updater after each timeout
        // in case a wake was missed.
        for (int i = 0; i < 15 && !done.await(2, TimeUnit.SECONDS); i++) {
            UpdateManager.INSTANCE.wake();
        }
        // Stays null if the callback never ran.
        return result[0];
    }

    @Test
    public void changedFilesAreVerifiedThenReloaded() throws Exception {
        byte[] feng = changed("feng.zip", "dsl.js", "\n// changed\n");
        byte[] rules = changed("site_rules.zip", "extra.js", EXTRA_RULE);
        serve(feng, rules, false);
        // With wrong sums the check itself succeeds but reports no update, and the extra rule
        // stays unknown.
        assertEquals("true false", checkUpdate());
        assertNull(FengProxy.INSTANCE.match(EXTRA));

        serve(feng, rules, true);
        assertEquals("true true", checkUpdate());
        // the engine is unzipped anew and restarted, the rules reloaded into it
        File dsl = new File(RuntimeEnvironment.getApplication().getDir("bin", Context.MODE_PRIVATE), "dsl.js");
        // The reload is asynchronous, so the test polls every 200 ms for up to 30 s.
        long end = System.currentTimeMillis() + 30000;
        while (!FileUtils.readFileToString(dsl, StandardCharsets.UTF_8).endsWith("// changed\n")
                || !"extra".equals(FengProxy.INSTANCE.match(EXTRA))) {
            assertTrue("update not reloaded", System.currentTimeMillis() < end);
            Thread.sleep(200);
        }
    }

    @Test
    public void foldersInArchivesAreUnpacked() throws Exception {
        // site_rules.zip as zip tools write a folder: its own entry, then the rule in it
        serve(original[0], changed("site_rules.zip", "more/extra.js", EXTRA_RULE), true);
        assertEquals("true true", checkUpdate());
        long end = System.currentTimeMillis() + 30000;
        while (!"extra".equals(FengProxy.INSTANCE.match(EXTRA))) {
            assertTrue("rule in a folder not loaded", System.currentTimeMillis() < end);
            Thread.sleep(200);
        }
        // the archive is closed once unpacked
        File zip = new File(RuntimeEnvironment.getApplication().getDir("rules", Context.MODE_PRIVATE), "site_rules.zip");
        // Unpacks the installed archive once more, so a descriptor left open would show up in the
        // check below.
        UtilsKt.unzip(zip, Files.createTempDirectory("rules").toFile());
        // /proc/self/fd lists this process's open descriptors. The check depends on a Linux file
        // system.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertNotEquals(zip.getCanonicalFile(), fd.getCanonicalFile());
        }
    }

    @Test
    public void theEngineServesOnAfterALateAnswer() throws Exception {
        // a rule that takes 6 s to load: the load times out (5 s) and its answer comes late
        File slow = File.createTempFile("slow", ".js");
        // A busy loop of 6 s runs while the module loads, before it exports an empty rule set.
        FileUtils.writeStringToFile(slow, "for (const end = Date.now() + 6000; Date.now() < end;);\n"
                + "module.exports = { pages: [] };", StandardCharsets.UTF_8);
        // The load gives up at its timeout and reports false.
        assertFalse(FengProxy.INSTANCE.load("slow", slow.getPath()));
        // After the late answer the engine still matches the sample site's rule.
        assertEquals("sample", FengProxy.INSTANCE.match(TestPhoenixApplication.url("/vod/video/1")));
    }
}

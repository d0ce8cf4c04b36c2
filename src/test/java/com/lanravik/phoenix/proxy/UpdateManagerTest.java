package com.lanravik.phoenix.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import kotlin.Unit;

/** J13: a changed site_rules.zip is fetched, verified against sha256sum.txt and reloaded; a bad sum is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateManagerTest {
    private static final String EXTRA = "http://extra.example/page";
    private SampleSite site;

    @Before
    public void setUp() throws Exception {
        site = new SampleSite();
        site.startProxy(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        site.stop();
    }

    /** The served rules plus extra.js, a rule matching EXTRA. */
    private byte[] rulesWithExtra() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipFile old = new ZipFile(new File(site.root, "site_rules.zip"));
             ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (ZipEntry e : java.util.Collections.list(old.entries())) {
                zip.putNextEntry(new ZipEntry(e.getName()));
                zip.write(old.getInputStream(e).readAllBytes());
            }
            zip.putNextEntry(new ZipEntry("extra.js"));
            zip.write("module.exports = { pages: [{ url: /^http:\\/\\/extra\\.example\\//, type: 'movie/url', parse: d => ({ url: d.url }) }] };"
                    .getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private void serve(byte[] rules, String sum) throws Exception {
        FileUtils.writeByteArrayToFile(new File(site.root, "site_rules.zip"), rules);
        String fengLine = FileUtils.readLines(new File(site.root, "sha256sum.txt"), StandardCharsets.UTF_8).get(0);
        FileUtils.writeStringToFile(new File(site.root, "sha256sum.txt"),
                fengLine + "\n" + sum + "  site_rules.zip\n", StandardCharsets.UTF_8);
    }

    /** checkUpdate's (success, updated); wakes again if the wake came before the updater waited. */
    private String checkUpdate() throws Exception {
        String[] result = new String[1];
        CountDownLatch done = new CountDownLatch(1);
        UpdateManager.INSTANCE.checkUpdate((success, updated) -> {
            result[0] = success + " " + updated;
            done.countDown();
            return Unit.INSTANCE;
        });
        for (int i = 0; i < 15 && !done.await(2, TimeUnit.SECONDS); i++) {
            UpdateManager.INSTANCE.wake();
        }
        return result[0];
    }

    @Test
    public void changedRulesAreVerifiedThenReloaded() throws Exception {
        byte[] rules = rulesWithExtra();
        serve(rules, DigestUtils.sha256Hex("something else"));
        assertEquals("true false", checkUpdate());
        assertNull(FengProxy.INSTANCE.match(EXTRA));

        serve(rules, DigestUtils.sha256Hex(rules));
        assertEquals("true true", checkUpdate());
        long end = System.currentTimeMillis() + 20000;
        while (!"extra".equals(FengProxy.INSTANCE.match(EXTRA))) {
            assertTrue("extra rule not loaded", System.currentTimeMillis() < end);
            Thread.sleep(200);
        }
    }
}

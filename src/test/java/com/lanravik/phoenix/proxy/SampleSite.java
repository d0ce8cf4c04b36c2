package com.lanravik.phoenix.proxy;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;

/** Runs stubs/server/server.py on a free loopback port and points the proxy's update server at it. */
final class SampleSite {
    final File root;
    final int port;
    private final Process process;

    SampleSite() throws IOException {
        root = Files.createTempDirectory("updates").toFile();
        File script = new File(System.getProperty("phoenix.basedir", "."), "stubs/server/server.py");
        process = new ProcessBuilder("python3", script.getPath(), "0", "--root", root.getPath())
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // "serving http://127.0.0.1:<port>/"
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        port = Integer.parseInt(line.replaceAll(".*:(\\d+)/$", "$1"));
    }

    String url(String path) {
        return "http://127.0.0.1:" + port + path;
    }

    /** Restarts proxy, updater, engine and rules against this server; returns once the sample rule answers. */
    void startProxy(Context ctx) throws InterruptedException {
        ProxyServer.INSTANCE.reinit(ctx, url("/updates/"));
        long end = System.currentTimeMillis() + 60000;
        while (!"sample".equals(FengProxy.INSTANCE.match(url("/vod/video/1")))
                || ProxyServer.INSTANCE.getPort() == 0 || UpdateManager.INSTANCE.getUpdating()) {
            assertTrue("engine and rules not ready", System.currentTimeMillis() < end);
            Thread.sleep(200);
        }
    }

    void stop() {
        ProxyServer.INSTANCE.fini();
        process.destroy();
    }
}

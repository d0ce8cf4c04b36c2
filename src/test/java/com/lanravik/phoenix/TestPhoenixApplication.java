/*
 * Replaces the application for every Robolectric test. Before the real onCreate runs, the
 * update-server setting is pointed at a local server, and the proxy an earlier test left running
 * is stopped. url is the one place that builds addresses for that server. It either prefixes a
 * path with the -Dphoenix.server value, or on first call starts stubs/server/server.py once per
 * JVM and reads the chosen port from its first output line. The fields are static, so every later
 * test reuses that process.
 */
package com.lanravik.phoenix;

import android.preference.PreferenceManager;

import com.lanravik.phoenix.activities.setting.SettingActivity;
import com.lanravik.phoenix.proxy.ProxyServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;

/**
 * Robolectric's application for every test: before the real start runs, the update-server setting
 * is pointed at the stand-in server (stubs/server), started once per test run on a free loopback
 * port (or given by -Dphoenix.server), and what an earlier test started is stopped.
 */
public class TestPhoenixApplication extends PhoenixApplication {
    /**
     * The directory the script serves, created once. serverPort stays 0 until the script has
     * reported its port.
     */
    public static File serverRoot;
    public static int serverPort;

    @Override
    public void onCreate() {
        // commit writes synchronously, so the setting is stored before super.onCreate reads it.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString(SettingActivity.KEY_UPDATE_SERVER, url("/updates/")).commit();
        // INSTANCE outlives each test's application, so it is stopped before this test starts it
        // again.
        ProxyServer.INSTANCE.fini();
        super.onCreate();
    }

    /**
     * synchronized so that two callers never start two server processes.
     */
    public static synchronized String url(String path) {
        String given = System.getProperty("phoenix.server");
        if (given != null) {
            return given.replaceAll("/$", "") + path;
        }
        if (serverPort == 0) {
            try {
                serverRoot = Files.createTempDirectory("updates").toFile();
                File script = new File(System.getProperty("phoenix.basedir", "."), "stubs/server/server.py");
                // Port "0" lets the script take any free port. stderr is discarded, so a full
                // error pipe cannot stall the process.
                Process process = new ProcessBuilder("python3", script.getPath(), "0", "--root", serverRoot.getPath())
                        .redirectError(ProcessBuilder.Redirect.DISCARD).start();
                // The shutdown hook kills the script when the JVM exits, since no test stops it.
                Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
                // "serving http://127.0.0.1:<port>/"
                String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
                serverPort = Integer.parseInt(line.replaceAll(".*:(\\d+)/$", "$1"));
            } catch (IOException e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
        }
        return "http://127.0.0.1:" + serverPort + path;
    }
}

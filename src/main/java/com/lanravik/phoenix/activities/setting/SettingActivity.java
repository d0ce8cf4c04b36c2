/*
 * Edits the update server address and runs update checks. Saving trims the address and makes it
 * end with a slash, stores it in default preferences, and queues a reinit of ProxyServer with it
 * on WORKER. Checking queues UpdateManager.checkUpdate on the same thread and reports the result
 * on the UI thread. Because one thread serves both, a check queued after a save runs after the
 * reinit.
 */
package com.lanravik.phoenix.activities.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravik.phoenix.R;
import com.lanravik.phoenix.activities.base.BaseActivity;
import com.lanravik.phoenix.misc.Constants;
import com.lanravik.phoenix.proxy.ProxyServer;
import com.lanravik.phoenix.proxy.UpdateManager;
import com.lanravik.phoenix.utils.Util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Unit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The update server address and a check for updates. A saved address restarts the proxy services
 * with it, so the next update uses it.
 */
public class SettingActivity extends BaseActivity {
    private static final Logger LOG = LoggerFactory.getLogger(SettingActivity.class);

    /**
     * Default shared preferences key of the update server address; the Application reads it at start.
     */
    public static final String KEY_UPDATE_SERVER = "update_server";

    /**
     * Restarting the services and checking run one after the other, off the main thread: a check
     * right after a save goes to the new server.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    private EditText mServerET;
    private View mCheckBtn;
    private TextView mResultTV;

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, SettingActivity.class));
    }

    public static String getUpdateServer(Context context) {
        // Falls back to the built-in Constants address until the user saves one.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_UPDATE_SERVER, Constants.Url.UPDATE_SERVER);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        // The settings layout goes into the base container, so the toolbar methods of BaseActivity
        // work here too.
        getLayoutInflater().inflate(R.layout.activity_setting, findViewById(R.id.fl_container), true);
        setTitle(R.string.setting);
        // Called after the content is set, because it looks up the toolbar in that layout.
        initViews();

        mServerET = findViewById(R.id.et_server);
        mCheckBtn = findViewById(R.id.btn_check_update);
        mResultTV = findViewById(R.id.tv_update_result);
        mServerET.setText(getUpdateServer(this));
        ((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.version, Util.getVersionName(this)));
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        mCheckBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkUpdate();
            }
        });
    }

    private void save() {
        // Trimmed, so an address made only of spaces counts as empty.
        String server = mServerET.getText().toString().trim();
        // An empty address is not saved: the field shows the saved one again.
        if (TextUtils.isEmpty(server)) {
            mServerET.setText(getUpdateServer(this));
            Toast.makeText(this, R.string.update_server_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // The file names are appended to the address, so it ends with a slash.
        if (!server.endsWith("/")) {
            // Example: an address ending in "files" is saved ending in "files/"; one that already
            // ends in a slash is kept as it is.
            server += "/";
        }
        // The field shows the address as it was saved, slash included.
        mServerET.setText(server);
        // apply writes in the background, so the new address is handed to the worker directly
        // rather than read back.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString(KEY_UPDATE_SERVER, server).apply();
        LOG.debug("update server = {}", server);
        // The application context is captured so the queued work holds no reference to this
        // activity.
        final Context context = getApplicationContext();
        final String newServer = server;
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                ProxyServer.INSTANCE.reinit(context, newServer);
            }
        });
        // The toast only confirms the save; the proxy reinit may still be waiting in the queue.
        Toast.makeText(this, R.string.update_server_saved, Toast.LENGTH_SHORT).show();
    }

    private void checkUpdate() {
        // One check at a time: the button comes back with the answer.
        mCheckBtn.setEnabled(false);
        mResultTV.setText(R.string.update_checking);
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                // The callback may run on another thread, so the views are updated through
                // runOnUiThread.
                UpdateManager.INSTANCE.checkUpdate((success, updated) -> {
                    LOG.debug("check update success = {}, updated = {}", success, updated);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mCheckBtn.setEnabled(true);
                            // Three outcomes: the check failed, an update was found, or nothing
                            // was new.
                            mResultTV.setText(!success ? R.string.update_failed
                                    : updated ? R.string.update_success_new : R.string.update_success_none);
                        }
                    });
                    // The callback is a Kotlin function returning Unit, so the Java lambda has to
                    // return Unit.INSTANCE.
                    return Unit.INSTANCE;
                });
            }
        });
    }
}

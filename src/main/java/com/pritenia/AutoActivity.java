/*
 * Shows the update offer from its intent extras and, when asked, downloads the package on a
 * background thread. It hashes the package while writing it to the cache, then shows an error or
 * opens the system installer. The update button stays disabled from the click until one of those
 * outcomes runs on the main thread, so only one download runs at a time. mForceUpdate, read once
 * in onCreate, hides cancel and makes back do nothing.
 */
package com.pritenia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.DigestInputStream;
import java.security.MessageDigest;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Update page opened by RNGlobalMethod.jump2autoUpdatePage: downloads the new version, checks its
 * MD5 and hands it to the package installer. With forceUpdate there is no way out but updating.
 */
public class AutoActivity extends Activity {
    private TextView mStatus;
    private Button mUpdate;
    private boolean mForceUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto);
        // Expects the extras forceUpdate, appVersion, updateInfo, baseUrl, downloadUrl and md5Sum.
        final Bundle extras = getIntent().getExtras();
        mForceUpdate = extras.getBoolean("forceUpdate");
        ((TextView) findViewById(R.id.auto_version)).setText(getString(R.string.auto_version, extras.getString("appVersion")));
        ((TextView) findViewById(R.id.auto_info)).setText(extras.getString("updateInfo"));
        mStatus = findViewById(R.id.auto_status);
        mUpdate = findViewById(R.id.auto_update);
        View cancel = findViewById(R.id.auto_cancel);
        cancel.setVisibility(mForceUpdate ? View.GONE : View.VISIBLE);
        cancel.setOnClickListener(v -> finish());
        mUpdate.setOnClickListener(v -> {
            mUpdate.setEnabled(false);
            mStatus.setText(R.string.auto_downloading);
            // Network I/O is not allowed on the main thread; the three extras are read when the
            // thread runs.
            new Thread(() -> download(extras.getString("baseUrl"), extras.getString("downloadUrl"), extras.getString("md5Sum"))).start();
        });
    }

    /**
     * Runs off the main thread; the outcome is shown on it.
     */
    private void download(String baseUrl, String downloadUrl, String md5Sum) {
        File apk = new File(getCacheDir(), "update.apk");
        String md5;
        try {
            // Resolved as a relative URL: a base path /app/ with files/driver.apk gives
            // /app/files/driver.apk, while without the trailing slash the last base segment would
            // be replaced.
            HttpUrl url = HttpUrl.get(baseUrl).resolve(downloadUrl);
            Request request = new Request.Builder().url(url).build();
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                MessageDigest digest = MessageDigest.getInstance("MD5");
                // DigestInputStream feeds every byte read into digest, so the hash covers exactly
                // what lands in the file, in one pass.
                try (InputStream in = new DigestInputStream(response.body().byteStream(), digest);
                     OutputStream out = new FileOutputStream(apk)) {
                    byte[] buffer = new byte[8192];
                    for (int read; (read = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, read);
                    }
                }
                // Signum 1 keeps the number positive and %032x pads back any leading zeros, so the
                // result is always 32 lowercase hex digits.
                md5 = String.format("%032x", new BigInteger(1, digest.digest()));
            }
        } catch (Exception e) {
            runOnUiThread(() -> showError(R.string.auto_download_error));
            return;
        }
        // Ignoring case lets an uppercase md5Sum match the lowercase hex above.
        if (!md5.equalsIgnoreCase(md5Sum)) {
            apk.delete();
            runOnUiThread(() -> showError(R.string.auto_md5_error));
            return;
        }
        runOnUiThread(() -> install(apk));
    }

    private void showError(int message) {
        mStatus.setText(message);
        mUpdate.setEnabled(true);
    }

    /**
     * The authority must match the FileProvider declared as the package name plus .fileprovider;
     * the read grant lets the installer open the content URI.
     */
    private void install(File apk) {
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
        // Resets the page so the user can try again after leaving the installer.
        mStatus.setText("");
        mUpdate.setEnabled(true);
    }

    @Override
    public void onBackPressed() {
        if (!mForceUpdate) {
            super.onBackPressed();
        }
    }
}

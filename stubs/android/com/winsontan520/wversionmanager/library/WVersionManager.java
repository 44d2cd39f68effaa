/*
 * Stand-in for the WVersionManager update library (no registry serves it here), with the members
 * that MainActivity calls: checkVersion reads the version file ({"version_code": N, "content": "..."})
 * in the background and, when version_code is newer than the app's versionCode and not ignored,
 * offers the update in a dialog.
 */
package com.winsontan520.wversionmanager.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WVersionManager {

    private static final String PREFS = "wversionmanager";

    private final Activity activity;
    private String versionContentUrl;
    private String updateUrl;
    private boolean dialogCancelable = true;
    private String updateNowLabel = "Update now";
    private String remindMeLaterLabel = "Remind me later";
    private String ignoreThisVersionLabel = "Ignore this version";

    public WVersionManager(Activity activity) {
        this.activity = activity;
    }

    public void setVersionContentUrl(String url) { versionContentUrl = url; }
    public void setUpdateUrl(String url) { updateUrl = url; }
    public void setDialogCancelable(boolean cancelable) { dialogCancelable = cancelable; }
    public void setUpdateNowLabel(String label) { updateNowLabel = label; }
    public void setRemindMeLaterLabel(String label) { remindMeLaterLabel = label; }
    public void setIgnoreThisVersionLabel(String label) { ignoreThisVersionLabel = label; }

    public void checkVersion() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(versionContentUrl).openConnection();
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; )
                        out.write(buffer, 0, n);
                    in.close();

                    JSONObject json = new JSONObject(out.toString("UTF-8"));
                    final int versionCode = json.getInt("version_code");
                    final String content = json.optString("content");
                    int current = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;

                    if (versionCode > current && versionCode != preferences().getInt("ignored", -1)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showDialog(versionCode, content);
                            }
                        });
                    }
                } catch (Exception e) {
                    android.util.Log.w("WVersionManager", "version check failed: " + e);
                }
            }
        }, "WVersionManager").start();
    }

    private SharedPreferences preferences() {
        return activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void showDialog(final int versionCode, String content) {
        if (activity.isFinishing())
            return;

        new AlertDialog.Builder(activity)
                .setMessage(content)
                .setCancelable(dialogCancelable)
                .setPositiveButton(updateNowLabel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)));
                    }
                })
                .setNeutralButton(remindMeLaterLabel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Remind me later only closes the dialog in this stub, so the next
                        // checkVersion call can offer the same version again at once, unlike the
                        // WVersionManager library, whose remind-later choice stores a reminder
                        // time so that checkVersion does nothing until its reminder timer has run
                        // out.
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(ignoreThisVersionLabel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        preferences().edit().putInt("ignored", versionCode).commit();
                    }
                })
                .show();
    }
}

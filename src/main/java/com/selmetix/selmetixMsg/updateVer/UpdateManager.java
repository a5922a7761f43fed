/*
 * checkUpdate, loadUpdate and downloadPackage each run on a new thread. fetchNewVersion stores the
 * newest version and its URL in fields, and download streams that URL to a file on external
 * storage. Every result goes back through the main-looper handler, so UpdateCallback runs on the
 * UI thread. downloadPackage reads downloadUrl without fetching, so it relies on an earlier
 * checkUpdate.
 */
package com.selmetix.selmetixMsg.updateVer;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.selmetix.selmetixMsg.webservice.WebService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the service for the newest version, compares it with the installed one and downloads the
 * new package; the callback is told on the UI thread.
 */
public class UpdateManager {
	private static final String APK_NAME = "selmetixMsg.apk";
	private Context context;
	private UpdateCallback callback;
	/**
	 * Bound to the main looper, so posts from the worker threads run on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Written by fetchNewVersion on a worker thread and read later by download and the callback.
	 */
	private String newVersion;
	private String downloadUrl;

	public UpdateManager(Context context, UpdateCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	public String getCurVersion() {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			return "";
		}
	}

	public void checkUpdate() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean found = fetchNewVersion();
				// No update is reported when the fetch failed.
				final boolean hasUpdate = found
						&& compareVersion(newVersion, getCurVersion()) > 0;
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.checkUpdateCompleted(UpdateManager.this, found,
								hasUpdate, newVersion);
					}
				});
			}
		}).start();
	}

	/**
	 * Fetches the newest version's address and downloads it at once, without asking.
	 */
	public void loadUpdate() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (fetchNewVersion()) {
					download();
				} else {
					postCompleted(null);
				}
			}
		}).start();
	}

	public void downloadPackage() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				download();
			}
		}).start();
	}

	private boolean fetchNewVersion() {
		String[] paramsName = { "pass" };
		Object[] paramsValue = { "YOUR_SERVICE_PASS" };
		String info = WebService.GetJsonInfoFromWeb("GetNewVersion", paramsName,
				paramsValue);
		try {
			// An empty reply from a failed call does not parse either, so it also yields false.
			JSONObject jObject = new JSONObject(info);
			newVersion = jObject.getString("version");
			downloadUrl = jObject.getString("url");
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	private void download() {
		// Overwrites any earlier download saved under the same name.
		File apkFile = new File(Environment.getExternalStorageDirectory(), APK_NAME);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl)
					.openConnection();
			// -1 when the server sends no length; progress is then not reported.
			int length = conn.getContentLength();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(apkFile);
			byte[] buffer = new byte[1024];
			int count = 0;
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				count += len;
				if (length > 0) {
					// Multiplied as a long so large files cannot overflow. For example, 512000 of
					// 1024000 bytes gives 50.
					final int progress = (int) (count * 100L / length);
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.downloadProgressChanged(progress);
						}
					});
				}
			}
			out.close();
			in.close();
			postCompleted(apkFile);
		} catch (Exception e) {
			e.printStackTrace();
			postCompleted(null);
		}
	}

	private void postCompleted(final File apkFile) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.downloadCompleted(apkFile);
			}
		});
	}

	/**
	 * Compares dotted versions part by part as numbers, e.g. 1.10 is newer than 1.9.
	 */
	static int compareVersion(String version1, String version2) {
		String[] parts1 = version1.split("\\.");
		String[] parts2 = version2.split("\\.");
		// Missing parts count as 0, so 1.2 equals 1.2.0. Callers use only the sign of the result.
		for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
			// A part that is not a number throws NumberFormatException.
			int part1 = i < parts1.length ? Integer.parseInt(parts1[i].trim()) : 0;
			int part2 = i < parts2.length ? Integer.parseInt(parts2[i].trim()) : 0;
			if (part1 != part2) {
				return part1 - part2;
			}
		}
		return 0;
	}
}

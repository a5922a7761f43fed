/*
 * Receives UpdateManager's results on the UI thread. A found update gets a confirm dialog whose
 * update button starts the download. Progress percentages feed one horizontal progress dialog,
 * built on first use. The finished file is opened with the package installer.
 */
package com.selmetix.selmetixMsg.updateVer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.selmetix.selmetixMsg.R;

import java.io.File;

/**
 * The screen side of an update: offers a newer version, shows the download's progress and hands
 * the package to the installer. Built with true when the user asked, so that "up to date" is said.
 */
public class UpdateCallback {
	private Context context;
	private Activity activity;
	/**
	 * When false, a check that finds no update stays silent.
	 */
	private boolean isUserAsked;
	private ProgressDialog progressDialog;

	public UpdateCallback(Context context, Activity activity) {
		this(context, activity, false);
	}

	public UpdateCallback(Context context, Activity activity, boolean isUserAsked) {
		this.context = context;
		this.activity = activity;
		this.isUserAsked = isUserAsked;
	}

	/**
	 * found is false when the version reply could not be read; hasUpdate implies found.
	 */
	public void checkUpdateCompleted(final UpdateManager manager, boolean found,
			boolean hasUpdate, String newVersion) {
		if (hasUpdate) {
			final MyDialog myDialog = new MyDialog(context, R.style.dialog, activity);
			myDialog.Confirm("版本更新", "发现新版本" + newVersion + "，是否下载更新？", "更新",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							myDialog.dismiss();
							manager.downloadPackage();
						}
					}, "以后再说", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							myDialog.dismiss();
						}
					});
		} else if (isUserAsked) {
			// Tells an up-to-date result apart from a failed check.
			Toast.makeText(context, found ? "已是最新版本" : "检查更新失败",
					Toast.LENGTH_SHORT).show();
		}
	}

	public void downloadProgressChanged(int progress) {
		// Built on the first progress report and reused for the rest.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage("正在下载新版本......");
			// Max is 100 because progress is a percentage.
			progressDialog.setMax(100);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		progressDialog.setProgress(progress);
	}

	/**
	 * apkFile is null when the download failed.
	 */
	public void downloadCompleted(File apkFile) {
		// Null when no progress was reported, for example with an unknown length or an early
		// failure.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (apkFile == null) {
			Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		// Needed because the context may not be an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}

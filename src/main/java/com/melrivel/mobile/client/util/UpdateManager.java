/*
 * Offers an app update and installs it. doNewVersionUpdate shows a dialog with the version and
 * remark, and choosing update builds a progress dialog and calls downFile. downFile streams the
 * package on a background thread into an app-private file and sends progress messages to handler.
 * When the stream ends, down posts back through handler to close the progress dialog and fire an
 * install intent for that file. The cancelDownload flag is the only link from the UI cancel button
 * to the download thread, and listener.execute runs whenever the user declines or cancels.
 */
package com.melrivel.mobile.client.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.melrivel.mobile.client.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 处理软件更新工具类
 */
public class UpdateManager {

	private ProgressDialog pBar;
	/**
	 * Created without a Looper argument, the handler binds to the thread that constructs this
	 * object, so UpdateManager must be built on a thread with a Looper, normally the main thread,
	 * for progress and install to run there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int progress = msg.getData().getInt("progress");
			pBar.setProgress(progress);
		}
	};
	private Context context;
	private String url;
	private String version;
	private UpdateCancelListener listener;
	/**
	 * Written by the cancel button on the UI thread and read by the download thread on every
	 * chunk.
	 */
	private boolean cancelDownload;
	private String remark;
	/**
	 * 1 means a forced update: the dialog offers no skip button and cannot be dismissed with back;
	 * any other value lets the user skip.
	 */
	private int force;

	public UpdateManager(Context c, String url, String remark, int force,
			String version, UpdateCancelListener listener) {
		this.context = c;
		this.url = url;

		this.remark = remark;
		this.force = force;
		this.version = version;
		this.listener = listener;
	}

	public void doNewVersionUpdate() {

		final String msg = version + "\n" + remark;
		
		// 如果强制安装则不能取消
		if (force == 1) {
			final Dialog dialog = new AlertDialog.Builder(context)
					.setTitle(R.string.soft_update_title)
					.setMessage(msg)
					// 设置内容
					.setPositiveButton(R.string.soft_update_updatebtn,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									pBar = new ProgressDialog(context);
									pBar.setTitle(R.string.soft_update_title);
									pBar.setMessage(context
											.getString(R.string.soft_updating));
									pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
									pBar.setButton(
											DialogInterface.BUTTON_NEGATIVE,
											context.getString(R.string.public_btn_cancel),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface arg0,
														int arg1) {
													pBar.cancel();
													// The download thread sees this on its next chunk,
													// and the IOException that follows is caught before
													// down() is reached, so no install is started.
													cancelDownload = true;
													listener.execute();

												}
											});
									downFile(url);
								}
							}).create();

			dialog.setCancelable(false);

			dialog.show();
		} else {
			// 发现新版本，提示用户更新
			AlertDialog dialog = new AlertDialog.Builder(context)
					.setTitle(context.getString(R.string.soft_update_title))
					.setMessage(msg)
					// 设置内容
					.setNegativeButton(R.string.soft_update_updatebtn,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// 开启一个新的子线程进行软件更新
									pBar = new ProgressDialog(context);
									pBar.setTitle(R.string.soft_update_title);
									pBar.setMessage(context
											.getString(R.string.soft_updating));
									pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
									pBar.setButton(
											DialogInterface.BUTTON_NEGATIVE,
											context.getString(R.string.public_btn_cancel),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface arg0,
														int arg1) {
													pBar.cancel();
													cancelDownload = true;
													listener.execute();
												}
											});
									downFile(url);
								}
							})
					.setPositiveButton(R.string.soft_update_cancelbtn,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// 点击取消按钮，取消对话框显示
									dialog.dismiss();
									// Declining notifies the listener without starting any
									// download.
									listener.execute();
								}
							}).create();// 创建

			dialog.setCancelable(false);

			// 显示对话框
			dialog.show();
		}
	}

	private void downFile(final String url) {
		// The progress dialog is shown on the calling UI thread before the worker starts, because
		// the worker reaches it only through handler.
		pBar.show();
		new Thread() {
			@SuppressLint("WorldReadableFiles")
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					long length = entity.getContentLength();
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {

						fileOutputStream = context.openFileOutput(
								"MelriVel.apk", Context.MODE_WORLD_READABLE);
						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;
						while ((ch = is.read(buf)) != -1) {
							// 取消时关闭流，下次读取抛出异常结束下载
							if (cancelDownload) {
								fileOutputStream.flush();
								if (fileOutputStream != null) {
									fileOutputStream.close();
								}
								is.close();
							} else {
								fileOutputStream.write(buf, 0, ch);
							}
							count += ch;
							if (length > 0) {
								// The float division keeps the ratio fractional: 512000 of 1024000
								// bytes gives 0.5 and progress 50. When the server sends no
								// length, getContentLength returns a negative value and no
								// progress is reported.
								int progress = (int) (((float) count / length) * 100);
								// 更新进度
								Message msg = new Message();
								Bundle data = new Bundle();
								data.putInt("progress", progress);
								msg.setData(data);
								handler.sendMessage(msg);
							}
						}

					}
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					down();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}.start();
	}

	private void down() {
		// Posting through handler moves the dialog close and startActivity from the download
		// thread back to the handler's thread.
		handler.post(new Runnable() {
			public void run() {
				pBar.cancel();

				update();
			}
		});
	}

	private void update() {
		Intent i = new Intent();
		// FLAG_ACTIVITY_NEW_TASK lets startActivity work when the stored context is not an
		// Activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setAction(Intent.ACTION_VIEW);
		File pathFile = new File(context.getFilesDir(), "MelriVel.apk");
		i.setDataAndType(Uri.fromFile(pathFile),
				"application/vnd.android.package-archive");
		context.startActivity(i);
	}

	public interface UpdateCancelListener {
		void execute();
	}
}

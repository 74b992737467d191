/*
 * Checks the server for a newer app version on a pool thread, then shows a toast or an update
 * dialog on the handler's thread. If the user accepts, it downloads the APK on another pool
 * thread. The download sends mHandler messages: what 0 updates a progress notification, what 1
 * launches the package installer with the file path, and what 3 reports failure. The update flag,
 * fixed at construction, hides the up-to-date toast and adds a checkbox to the dialog.
 * notifyManager, notify and view are assigned only in showNotifition and are read by mHandler when
 * download messages arrive.
 */
package cn.pelmevia.cardmanager.service;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RemoteViews;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Ka360Config;
import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.UpdateVersion;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.net.HttpRequest;
import cn.pelmevia.cardmanager.utils.FileUtils;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;

public class AppUpdateService {

	private Context mContext = null;
	private NotificationManager notifyManager = null;
	private Notification notify = null;
	private RemoteViews view = null;
	/**
	 * One id is used both to post the progress notification and to cancel it, so each update
	 * replaces the previous one.
	 */
	private int notifyId = 89411;
	private AlertDialog alert = null;
	
	private boolean update = false; // 是否为启动后默认更新提示

	public AppUpdateService(Context context, boolean updates) {
		mContext = context;
		update = updates;
	}

	/**
	 * 更新版本提醒
	 */
	public void askAppUpdate() {
		// Passes false, so no loading dialog or offline toast is shown and only the server's
		// answer can produce UI.
		askAppUpdate(false);
	}

	/**
	 * 更新版本提醒
	 */
	public void askAppUpdate(final boolean isShowDialog) {
		// Returns before any thread work when offline; the toast appears only when the caller
		// asked for visible feedback.
		boolean network = Ka360Helper.checkNetworkInfo(mContext);
		if (!network) {
			if (isShowDialog) {
				Ka360Toast.toast(mContext, R.string.network_not_connected);
			}
			return;
		}
		if (isShowDialog) {
			alert = Ka360Helper.showLoading(mContext);
		}
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final UpdateVersion uv = ApiClient.appUpdate(mContext);
					// The result is posted to mHandler so that dialogs, toasts and preference
					// writes run on the handler's thread rather than on the pool thread.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// Result 0 shows the up-to-date toast unless update is true. Result 11
							// opens the dialog and stores the version under "newVersion". Any
							// other code shows nothing, but the loading dialog is still dismissed
							// below.
							if (uv.getResult() == 0) {
								if (!update) {
									Ka360Toast.toast(mContext,
											R.string.updateVersion_new);
								}
							} else if (uv.getResult() == 11) {
								show(uv);
								Ka360Config
										.editorCardManager(mContext, "newVersion", uv.getVersion());
							}
							if (isShowDialog) {
								alert.dismiss();
							}
						}
					});
				} catch (Ka360Exception e) {
					e.printStackTrace();
					// On failure only the loading dialog is closed; the user sees no error
					// message.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (isShowDialog) {
								alert.dismiss();
							}
						}
					});
				}
			}
		});
	}

	/**
	 * 出现系统选择框
	 * @param mUv 新版本信息
	 */
	public void show(final UpdateVersion mUv) {
		// 更新提示框，可以选择是否更新
		final AlertDialog mAlertDelete = new AlertDialog.Builder(mContext)
				.create();
		mAlertDelete.show();
		Window window = mAlertDelete.getWindow();
		window.setContentView(R.layout.dialog_delete);
		Button title_btn = (Button) window.findViewById(R.id.title_btn);
		title_btn.setText(ResourceUtils.getStrResource(mContext,
				R.string.find_new_version)
				+ "  V" + mUv.getVersion());
		// The checkbox appears only in update mode; checking it writes versions_show=1, and
		// unchecking it never resets the value.
		if (update) {
			CheckBox versions_warn = (CheckBox) window
					.findViewById(R.id.versions_warn);
			versions_warn.setVisibility(View.VISIBLE);
			versions_warn
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								Ka360Config.editorCardManager(mContext, "versions_show", 1);
							}
						}
					});
		}

		Button cancle_btn = (Button) window.findViewById(R.id.cancle_btn);
		cancle_btn.setText(ResourceUtils.getStrResource(mContext,
				R.string.no_notify_update));
		Button ok_btn = (Button) window.findViewById(R.id.ok_btn);
		ok_btn.setText(ResourceUtils.getStrResource(mContext,
				R.string.notify_update));
		final TextView mytxt = (TextView) window.findViewById(R.id.mytxt);
		mytxt.setText(mUv.getApp_ver_desc() + "\n");
		cancle_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mAlertDelete.cancel();
			}
		});
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The notification appears only with the first progress message, not when the
				// download starts.
				mAlertDelete.cancel();
				showNotifition(mUv);
			}
		});

	}

	private void showNotifition(final UpdateVersion mUv) {
		// ka360安全卫士更新
		notifyManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notify = new Notification(R.drawable.ic_launcher,
				ResourceUtils.getStrResource(mContext,
						R.string.start_down_360), System.currentTimeMillis());
		// These fields are set before the worker starts, so mHandler finds them assigned when the
		// download's messages arrive.
		view = new RemoteViews(mContext.getPackageName(),
				R.layout.notify_app_update);
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				InputStream is = null;
				FileOutputStream fos = null;
				File appFile = null;
				try {
					HttpEntity entity = HttpRequest.getEntity(mContext,
							mUv.getApp_down_url());
					if (entity == null) {
						mHandler.obtainMessage(3).sendToTarget();
						return;
					}
					String fileName = "ka360_" + mUv.getVersion() + ".apk";
					// A version containing a path separator changes getName, for example
					// "ka360_1/2.apk" gives "2.apk", so such names are rejected as a failed
					// download.
					if (!fileName.equals(new File(fileName).getName())) {
						mHandler.obtainMessage(3).sendToTarget();
						return;
					}
					appFile = FileUtils.getApp(mContext, fileName);
					is = entity.getContent();
					fos = new FileOutputStream(appFile);
					byte[] buf = new byte[1024];
					int step = 0;
					long length = entity.getContentLength();
					long destPos = 0; // 已下载字节数
					int currentPercent = 0; // 当前百分比
					while ((step = is.read(buf)) != -1) {
						fos.write(buf, 0, step);
						destPos += step;
						if (length <= 0) { // 长度未知时不计算百分比
							continue;
						}
						// Example: with length 3000 and full 1024-byte reads, destPos goes 1024,
						// 2048, 3000, giving 34, 68, 100, so only 100 is reported.
						int percent = (int) (destPos * 100 / length);

						if (percent % 10 == 0) {
							// A short read can leave percent at the same multiple of ten on two
							// reads; currentPercent suppresses the repeat message.
							if (currentPercent != percent) { // 处理跳跃的情况
								currentPercent = percent;
								Message msg = mHandler.obtainMessage();
								// Reaching 100 sends what 1 with the path, so completion triggers
								// the install rather than one more progress update.
								msg.what = percent == 100 ? 1 : 0;
								msg.arg1 = percent;
								msg.obj = appFile.getPath();
								msg.sendToTarget();
							}
						}
					}
					fos.flush();
					// With an unknown length no message was sent in the loop, so one is sent here:
					// 1 if any bytes arrived, otherwise 3.
					if (length <= 0) {
						mHandler.obtainMessage(destPos > 0 ? 1 : 3,
								appFile.getPath()).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Removes the partial file so no truncated APK remains at that path.
					if (appFile != null && appFile.exists()) {
						appFile.delete();
					}
					mHandler.obtainMessage(3).sendToTarget();
				} finally {
					try {
						if (is != null) {
							is.close();
						}
						if (fos != null) {
							fos.close();
						}
					} catch (Exception e) {

					}
				}
			}
		});
	}
	
	/**
	 * 下载进度及结果处理
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// mHandler uses the no-argument Handler constructor, so it binds to the Looper of the
			// thread that creates this object, which must have one.
			if (msg.what == 0) { // 下载更新安全卫士
				int progress = msg.arg1;
				view.setProgressBar(R.id.pb, 100, progress, false);
				view.setTextViewText(R.id.tv, ResourceUtils.getStrResource(
						mContext, R.string.download) + progress + "%");
				notify.contentView = view;
				notifyManager.notify(notifyId, notify);
			} else if (msg.what == 1) {
				notifyManager.cancel(notifyId);
				String path = (String) msg.obj;
				installAPK(mContext, path);
			} else if (msg.what == 3) {
				notifyManager.cancel(notifyId);
				Ka360Toast.toast(mContext, R.string.download_error);
			}
		}
	};

	/**
	 * 安装程序
	 */
	private void installAPK(Context context, String path) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		// NEW_TASK is required when starting an activity from a Context that may not be an
		// Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		String type = "application/vnd.android.package-archive";
		// A file URI with the package-archive MIME type makes ACTION_VIEW open the system
		// installer for the downloaded APK.
		intent.setDataAndType(Uri.fromFile(new File(path)), type);
		mContext.startActivity(intent);
	}
}

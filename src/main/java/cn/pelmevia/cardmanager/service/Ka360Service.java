/*
 * Service with no work of its own: it sets the static status to 1 on create and to 0 on destroy.
 * START_STICKY asks the system to recreate it after its process is killed.
 */
package cn.pelmevia.cardmanager.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 应用的常驻后台服务(MainActivity 在它没运行时启动): 让推送和顾问聊天在界面关掉后继续收消息;
 * status 为 1 表示正在运行
 */
public class Ka360Service extends Service {

	public static int status = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		status = 1;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		status = 0;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

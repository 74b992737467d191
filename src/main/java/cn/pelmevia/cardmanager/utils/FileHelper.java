/*
 * Reads the external storage root path once at construction and returns it.
 */
package cn.pelmevia.cardmanager.utils;

import android.os.Environment;

/**
 * SD 卡路径
 */
public class FileHelper {

	private String SDPATH;

	public FileHelper() {
		SDPATH = Environment.getExternalStorageDirectory().getPath();
	}

	public String getSDPATH() {
		return SDPATH;
	}
}

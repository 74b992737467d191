/*
 * Stores Java-serialized objects as files named "cache_" plus the key in the app cache directory,
 * reads them back, and reads bundled asset text. The unread-notice collection under NOTICES is
 * edited by reading it, changing it and saving it back. Also decodes local images down to a
 * bounded thumbnail.
 */
package cn.pelmevia.cardmanager.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.pelmevia.cardmanager.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.Iterator;

/**
 * 缓存: 按名字把对象(列表、接口结果、json 字符串)存在应用的缓存目录, 下次先显示缓存再刷新。
 * 通知红点: "SAVE_CACHE_NOTIFY" 里是还没看过的通知类型(3 提醒, 4 文章, 9 活动)。
 */
public class CacheUtils {

	public static final String NOTICES = "SAVE_CACHE_NOTIFY";

	/**
	 * 存一个可序列化的对象, null 时删除该缓存; 存不了(如对象不能序列化)时为 false
	 */
	public static boolean save(Context context, String key, Object value) {
		File file = file(context, key);
		if (value == null) {
			// Removing an entry that does not exist counts as success.
			return !file.exists() || file.delete();
		}
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(value);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// A partly written file is deleted, so a later read finds nothing rather than broken
			// data.
			file.delete();
			return false;
		}
	}

	/**
	 * 读缓存, 没有或读不出时为 null
	 */
	@SuppressWarnings("unchecked")
	public static <T> T read(Context context, String key) {
		File file = file(context, key);
		if (!file.exists()) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			// The cast is unchecked: a stored object of another type fails with ClassCastException
			// at the caller's assignment, outside this catch.
			return (T) in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 读随应用打包的 assets 文件(首次没有缓存时的默认数据), 没有时为 null
	 */
	public static String readAsset(Context context, String name) {
		try (InputStream in = context.getAssets().open(name)) {
			return StringUtils.convertStreamToString(in);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 该类通知已看过: 从未读通知里去掉
	 */
	public static void removeNotice(Context context, int type) {
		Collection<Object> notices = read(context, NOTICES);
		if (notices == null) {
			return;
		}
		for (Iterator<Object> it = notices.iterator(); it.hasNext();) {
			// Comparing string forms lets both Integer 3 and "3" in the stored collection match
			// type 3; every matching entry is removed.
			if (String.valueOf(type).equals(String.valueOf(it.next()))) {
				it.remove();
			}
		}
		save(context, NOTICES, notices);
	}

	/**
	 * 读本地图片的缩略图(边长不超过 400 像素)
	 */
	public static Bitmap loadBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample size until the longer side fits. For 1600x1200 it goes to 2 (800),
		// then 4 (400 is not over 400), so about 400x300 is decoded.
		while (Math.max(options.outWidth, options.outHeight) / sample > 400) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	private static File file(Context context, String key) {
		return new File(context.getCacheDir(), "cache_" + key);
	}
}

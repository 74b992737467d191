/*
 * Works out where the app keeps its files and reads and writes them there. It uses the "card360"
 * folder on external storage when that storage is mounted, and the app cache directory otherwise.
 * Bitmaps and app files go into subfolders of that base. Writes are skipped when free space is too
 * low. Any open stream is copied into a file. Lists are stored as Java-serialized objects, which
 * is how the article list is cached in the internal cache directory.
 */
package cn.pelmevia.cardmanager.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import cn.pelmevia.cardmanager.bean.Article;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {
    /**
     * Set once when the class loads, so the path is fixed for the rest of the process.
     */
    private static String mSdRootPath = Environment.getExternalStorageDirectory().getPath();// SD卡根目录
    /**
     * Base folder for getStorageDirectory; "/cards/images", "/images" and "/app" are appended to
     * it.
     */
    private static String mSdKa360Path = mSdRootPath + "/card360";// 应用在SD卡上的目录
    private static final String CARDS_IMAGES = "/cards/images";
    private static final String IMAGES = "/images";
    private static final String APP = "/app";

    public static String getCardImagesStorageDirectory(Context context) {
        return getStorageDirectory(context, CARDS_IMAGES);
    }

    public static String getImagesStorageDirectory(Context context) {
        return getStorageDirectory(context, IMAGES);
    }

    /**
     * For example, with storage mounted and IMAGES passed, this gives mSdRootPath +
     * "/card360/images". Without a mount it gives the cache path + "/images".
     */
    private static String getStorageDirectory(Context context, String type) {
        // 将目录放在cache里,或放SDcard里
        return getStorageDirectory(context) + type;
    }

    // 将目录放在cache里,或放SDcard里
    private static String getStorageDirectory(Context context) {
        // 将目录放在cache里,或放SDcard里
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? mSdKa360Path : context.getCacheDir().getPath();
    }

    /**
     * Returns the storage root rather than the app folder, so StatFs measures the whole volume. It
     * falls back to the cache directory the same way getStorageDirectory does.
     */
    private static String getRootStorageDirectory(Context context) {
        // 将目录放在cache里,或放SDcard里
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? mSdRootPath : context.getCacheDir().getPath();
    }

    /**
     * 检测SD剩余空间
     *
     * @return
     */
    public static boolean checkSDFreeSize(Context context) {
        long lsc = FileUtils.getSDFreeSize(context);
        // The limit is in MB because getSDFreeSize returns megabytes. Exactly 15 MB free still
        // counts as too little.
        if (lsc > 15) {
            return true;
        }
        return false;
    }

    /**
     * 获取SD卡可用容量
     *
     * @return
     */
    public static long getSDFreeSize(Context context) {
        // 获取SD卡的目录
        File path = new File(getRootStorageDirectory(context));
        StatFs sf = new StatFs(path.getPath());
        long blockSize = sf.getBlockSize(); // 获取单个数据块的大小（字节）
        long freeBlocks = sf.getAvailableBlocks(); // 空闲的数据块的数量
        // Integer division truncates. For example, 4096-byte blocks × 1,000,000 free blocks =
        // 4,096,000,000 bytes, and /1024/1024 gives 3906, not 3906.25.
        return freeBlocks * blockSize / 1024 / 1024; // 单位MB
    }

    /**
     * 判断本地图片缓存是否存在
     *
     * @param context
     * @param imageName
     * @return
     */
    public static boolean existsImage(Context context, String imageName) {
        // Builds the same path that saveBitmap uses when no folder is given, so an image saved
        // without a path is found here.
        return exists(getImagesStorageDirectory(context) + File.separator + imageName);
    }

    /**
     * 判断本地apk是否存在
     *
     * @param context
     * @param appName
     * @return
     */
    public static boolean existsApp(Context context, String appName) {
        return exists(getStorageDirectory(context, APP) + File.separator + appName);
    }

    /**
     * 判断文件是否存在
     *
     * @param path
     * @return
     */
    public static boolean exists(String path) {
        File folderFile = new File(path);
        return folderFile.exists();
    }

    /**
     * 获取本地apk文件，不存在则创建
     *
     * @param context
     * @param appName
     * @return
     */
    public static File getApp(Context context, String appName) {
        // Creates the whole "/app" folder chain if it is missing, so createNewFile below has a
        // parent to write into.
        File appPath = new File(getStorageDirectory(context, APP));
        if (!appPath.exists()) {
            appPath.mkdirs();
        }
        File appFile = new File(appPath.getPath() + File.separator + appName);
        try {
            // createNewFile returns false without error when the file already exists, so an
            // existing file is returned with its content untouched.
            appFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            // Callers get null on an IOException and must check for it.
            appFile = null;
        }
        return appFile;
    }

    /**
     * 保存图片到本地
     *
     * @param imgName
     * @param bitmap
     */
    public static void saveBitmap(Context context, String imgName, Bitmap bitmap) {
        // A null path makes the overload fall back to the default images folder.
        saveBitmap(context, null, imgName, bitmap);
    }

    /**
     * 保存图片到本地
     *
     * @param imgName
     * @param bitmap
     */
    public static void saveBitmap(Context context, String path, String imgName, Bitmap bitmap) {
        FileOutputStream fos = null;
        File file = null;
        try {
            // With 15 MB or less free, this returns silently and nothing is written.
            if (!checkSDFreeSize(context)) {
                return;
            }
            // 把文件写入缓存中
            if (path == null) {
                path = getStorageDirectory(context, IMAGES);
            }
            File folderFile = new File(path);
            if (!folderFile.exists()) {
                folderFile.mkdirs();
            }
            file = new File(path + File.separator + imgName);
            file.createNewFile();
            // Opening the stream truncates any existing file of the same name, so the image
            // overwrites an older one.
            fos = new FileOutputStream(file);
            // 把数据写入文件
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            // 如果报错了,文件也写不完全了
            // 删除不完整的文件
            if (file != null && file.exists()) {
                // Removes the partly written file so a later existsImage or getBitmap does not
                // pick up a broken image.
                file.delete();
            }
            // Logs the target path through L.D, which logs whether or not L's debug flag is set.
            L.D(path + File.separator + imgName);
            e.printStackTrace();
        } finally {
            // 如果输出流打开了,要记得关闭
            if (fos != null) {
                try {
                    // Flushes, then closes; this runs on success and on failure alike.
                    fos.flush();
                    fos.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 获取本地图片
     *
     * @param context
     * @param imageName
     * @return
     */
    public static Bitmap getBitmap(Context context, String imageName) {
        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(getImagesStorageDirectory(context) + File.separator + imageName);
    }

    /**
     * 文件复制
     *
     * @param from
     * @param to
     */
    public static void copy(File from, File to) {
        try {
            // The canonical-path check stops a file from being copied onto itself, which would
            // truncate the source when the output stream opens. If the source does not exist,
            // nothing happens.
            if (from.exists() && !from.getCanonicalPath().equals(to.getCanonicalPath())) {
                FileInputStream fins = new FileInputStream(from);
                copy(fins, to);
                // Runs only after the stream copy finishes, so the copy carries the source's
                // modification time.
                to.setLastModified(from.lastModified()); // 设置一样的最后修改日期
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 文件写入
     *
     * @param destine
     * @param fins
     */
    public static void copy(InputStream fins, File destine) {
        int BUS_SIZE = 1024;
        // A null stream is ignored and no file is created.
        if (fins != null) {
            try {
                // Creates any missing parent folders so opening the output stream does not fail on
                // a new path.
                destine.getParentFile().mkdirs();// 创建文件夹
                FileOutputStream fos = new FileOutputStream(destine);
                byte[] buf = new byte[BUS_SIZE];
                int readLen = 0;
                // read returns -1 at the end of the stream, which ends the loop. Each pass writes
                // only the readLen bytes actually read, not the whole 1024-byte buffer.
                while ((readLen = fins.read(buf, 0, buf.length)) > 0) {
                    fos.write(buf, 0, readLen);
                }
                fos.flush();
                fos.close();
                // Closes the caller's input stream, so the stream cannot be reused after this
                // call.
                fins.close();
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * 删除本地图片缓存
     */
    public void deleteFile(Context context) {
        // Unlike the other helpers, this is an instance method, so it needs a FileUtils object.
        File dirFile = new File(getImagesStorageDirectory(context));
        if (!dirFile.exists()) {
            return;
        }
        if (dirFile.isDirectory()) {
            String[] children = dirFile.list();
            for (int i = 0; i < children.length; i++) {
                // Deletes only the folder's direct entries. A subfolder that still has contents is
                // not removed.
                new File(dirFile, children[i]).delete();
            }
        }

        // Removes the images folder itself. saveBitmap recreates it through mkdirs on the next
        // save.
        dirFile.delete();
    }

    /**
     * 写对象到本地
     *
     * @param path
     * @param lists
     * @return
     */
    public static boolean writeObjectToFile(String path, List<?> lists) {
        // ObjectOutputStream输出永久存储它们的对象的图形构成，即将内存中所有对象转换为字节序列,包括内部对象。
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        File file = null;
        boolean temp = false;
        try {
            file = new File(path);
            // Opening the stream creates or truncates the target file before any bytes are
            // written.
            fos = new FileOutputStream(file);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(lists);
            // Set only after writeObject returns. Elements that are not Serializable throw here,
            // which leads to the delete below and a false result.
            temp = true;
        } catch (Exception e) {
            if (file != null && file.exists()) {
                // Deletes the half-written file so readObjectToFile does not meet a truncated
                // stream later.
                file.delete();
            }
            // L.I logs only while L's debug flag is set.
            L.I(e.getMessage());
            temp = false;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (oos != null) {
                    oos.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return temp;
    }

    /**
     * 读本地对象
     *
     * @param path
     * @return
     */
    public static ArrayList<?> readObjectToFile(String path) {
        // ObjectInputStream从流中读出对象和原始数据的对象的图形。
        // 请注意，ObjectOutputStream / ObjectInputStream序列化和反序列化是不同的Java语言定义对象和类。对象所属的类型必须可以序列化得到正确的类和属性版本。对象的序列化只在一般和默认情况下是有效,在这方面，覆盖ObjectStreamClass.forClass()方法支持的版本只对其它类和属性稍微识别一些区别。如果使用这种技术，程序必须确保正确处理不同的版本
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        ArrayList<?> temp = null;
        File file = null;
        try {
            file = new File(path);
            // 不存在就返回null
            if (!file.exists()) {
                // A missing file gives null, which is also the result when reading fails.
                return null;
            }

            fis = new FileInputStream(file);
            ois = new ObjectInputStream(fis);
            // Any failure, including a stored object that is not an ArrayList (the cast throws),
            // lands in the catch. The file is then deleted and null is returned.
            Object objs = ois.readObject();
            if (objs != null) {
                temp = (ArrayList<?>) objs;
            }
        } catch (Exception e) {
            if (file != null && file.exists()) {
                // Removes the unreadable cache so the next write starts from an empty file.
                file.delete();
            }
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (ois != null) {
                    ois.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return temp;
    }

    /**
     * 读文章
     *
     * @param context
     * @return
     */
    public static List<Article> readArticlesToFile(Context context) {
        // Uses the same path as writeArticlesToFile, always in internal cache whatever the
        // external storage state. It returns null when nothing is cached or the file cannot be
        // read.
        String path = context.getCacheDir() + File.separator + "articles.obj";
        List<Article> temp = (ArrayList<Article>) readObjectToFile(path);
        return temp;
    }

    /**
     * 写文章
     *
     * @param context
     * @param lists
     * @return
     */
    public static boolean writeArticlesToFile(Context context, List<Article> lists) {
        String path = context.getCacheDir() + File.separator + "articles.obj";
        // readObjectToFile casts to ArrayList, so a list of another List type written here cannot
        // be read back, and its file is deleted on the next read.
        return writeObjectToFile(path, lists);
    }
}

/*
 * Records usage statistics in two ways. onSimpleEvent keeps a counter per event code, using the
 * code's decimal string as the key into Ka360Config. onEvent appends comma-joined lines to a
 * ".sts" file in the internal files folder, named after the value Ka360Config returns for
 * "starttime". deleteFile removes such a file and sets some of the counters back to zero.
 * existsFile checks the same path.
 */
package cn.pelmevia.cardmanager.utils;

import android.content.Context;

import cn.pelmevia.cardmanager.Ka360Config;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 统计
 */
public class StatisticsUtils {
    /**
     * Each code below is also a counter key once turned into a string, so s_login becomes the key
     * "10011".
     */
    public final static int s_simple = 0;//单纯的一些应用调用的统计
    public final static int f_complex = 1;
    public final static int card_number = 2;
    public final static int card_number_bank = 3;
    public final static int Scan_MailAndSms = 4;//扫描短信和邮箱

    public final static int s_frame_home = 10000;//APP界面-首页
    public final static int s_frame_service = 10001;//APP界面-服务
    public final static int s_frame_account = 10002;//APP界面-账户
    public final static int s_frame_set = 10003;//APP界面-设置
    public final static int s_frame_search = 10004;//APP界面-搜索
    public final static int s_home_update = 10005;//更新卡信息
    public final static int s_service_scan = 10006;//点击服务中的扫描
    public final static int s_service_discount = 10007;//点击服务中的优惠
    public final static int s_service_bankpoint = 10008;//点击服务中的网点
    public final static int s_transfer = 10009;//转账
    public final static int s_edit_card = 10010;//编辑卡
    public final static int s_login = 10011;//登录
    public final static int s_frame_article = 10012;//APP界面-文章
    public final static int s_account_register = 10013;//账户-注册
    public final static int s_account_copy = 10014;//账户-拷贝
    public final static int s_account_recover = 10015;//账户-恢复数据
    public final static int s_account_destory = 10016;//账户-销毁数据
    public final static int a_article = 10017;//文章
    public final static int a_transfer_record = 10018;//转账记录
    public final static int a_transfer_record_item = 10019;//转账记录--item
    public final static int s_lottery = 10020;//抽奖
    public final static int s_faxsun = 10021;

    public final static int f_bank = 40000;
    public final static int f_js = 40001;
    public final static int f_personloan = 40002;
    public final static int f_getcard = 40003;

    /**
     * 计数加一
     */
    public static void onSimpleEvent(Context context, int postion) {
        // The code becomes its string key, for example 10000 → "10000". The value read back is
        // increased by one and written under the same key.
        int cardCount = Ka360Config.shareCardManager(context, postion + "");
        Ka360Config.editorCardManager(context, postion + "", ++cardCount);
    }

    public static void onEvent(Context context, String... values) {
        FileWriter fout = null;
        try {
            // Every call made while "starttime" holds the same value appends to the same file.
            String fileName = Ka360Config.shareStringCardManager(context, "starttime");
            // The second argument true opens the file for appending, so earlier lines are kept.
            fout = new FileWriter(createFile(context, fileName), true);
            String s = "";
            // Joins the values with commas and no trailing comma: ("a","b","c") gives "a,b,c" plus
            // a newline. No values at all writes an empty line.
            for (int i = 0; i < values.length; i++) {
                s = s + values[i];
                if (i != values.length - 1) {
                    s += ",";
                }
            }
            fout.write(s + "\n");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private static String createFile(Context context, String fileName) {
        // The path is the given name plus ".sts" under getFilesDir. The same rule is used again in
        // deleteFile and existsFile.
        File file = new File(context.getFilesDir() + File.separator + fileName + ".sts");
        // 判断文件是否存在，不存在则创建
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Returns the path even if createNewFile failed. FileWriter then tries to create the file
        // itself.
        return file.getPath();
    }

    public static void deleteFile(Context context, String fileName) {
        File file = new File(context.getFilesDir() + File.separator + fileName + ".sts");
        // A missing file is not an error here, and the counters below are reset either way.
        file.delete();
        // Resets eleven counters only. s_home_update, the codes from s_frame_article up, codes 0–4
        // and the 40000-range codes keep their values.
        Ka360Config.editorCardManager(context, s_frame_home + "", 0);
        Ka360Config.editorCardManager(context, s_frame_service + "", 0);
        Ka360Config.editorCardManager(context, s_frame_account + "", 0);
        Ka360Config.editorCardManager(context, s_frame_set + "", 0);
        Ka360Config.editorCardManager(context, s_service_scan + "", 0);
        Ka360Config.editorCardManager(context, s_service_discount + "", 0);
        Ka360Config.editorCardManager(context, s_service_bankpoint + "", 0);
        Ka360Config.editorCardManager(context, s_transfer + "", 0);
        Ka360Config.editorCardManager(context, s_frame_search + "", 0);
        Ka360Config.editorCardManager(context, s_edit_card + "", 0);
        Ka360Config.editorCardManager(context, s_login + "", 0);
    }

    public static boolean existsFile(Context context, String fileName) {
        // Checks the same file onEvent writes to when "starttime" holds fileName.
        File file = new File(context.getFilesDir() + File.separator + fileName + ".sts");
        return file.exists();
    }

}

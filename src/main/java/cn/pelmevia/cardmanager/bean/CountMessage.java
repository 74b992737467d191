/*
 * Parses a reply into a result code, a message and a count of matching mailboxes.
 */
package cn.pelmevia.cardmanager.bean;

import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.utils.JsonUtils;

import org.json.JSONObject;

/**
 * 封装返回CountMessage对象
 */
public class CountMessage extends Result {

    private static final long serialVersionUID = -7975968928136618069L;

    private int count; // 统计值，用户统计相同邮箱的个数

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public static CountMessage parse(JSONObject jsonObject) throws Ka360Exception {
        try {
            CountMessage message = new CountMessage();
            message.setResult(JsonUtils.getInt(jsonObject, "result", 4));
            message.setMes(JsonUtils.getString(jsonObject, "mes", ""));
            // All three reads pass a third argument (4, "" and 0), unlike the reads in Card, which
            // pass none. Any failure still goes through Ka360Exception.json.
            message.setCount(JsonUtils.getInt(jsonObject, "count", 0));
            return message;
        } catch (Exception e) {
            throw Ka360Exception.json(e);
        }
    }
}

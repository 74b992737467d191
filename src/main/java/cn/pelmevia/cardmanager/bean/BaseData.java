/*
 * Parses a server reply into a result code, a last-update timestamp and a list of SQL strings
 * taken from the "bodyList" array. parse is the only method that fills all three, and any failure
 * while reading is rethrown through Ka360Exception.json.
 */
package cn.pelmevia.cardmanager.bean;

import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 最基础结构
 */
public class BaseData extends Result {

    private static final long serialVersionUID = -6954505543574769348L;

    private long last_update_time; // 服务器最后一次更新数据的时间
    /**
     * Holds only the non-null entries of "bodyList", in array order.
     */
    private List<String> sqls; // SQL语句

    public long getLast_update_time() {
        return last_update_time;
    }

    public void setLast_update_time(long last_update_time) {
        this.last_update_time = last_update_time;
    }

    public List<String> getSqls() {
        return sqls;
    }

    public void setSqls(List<String> sqls) {
        this.sqls = sqls;
    }

    public static BaseData parse(JSONObject jsonObject) throws Ka360Exception {
        try {
            BaseData data = new BaseData();
            data.setResult(JsonUtils.getInt(jsonObject, "result", 4));
            data.setLast_update_time(JsonUtils.getLong(jsonObject, "last_update_time"));
            JSONArray jsonArray = JsonUtils.getJsonArray(jsonObject, "bodyList");
            // Unlike BranchList, this read is not gated on the result code; a null array would
            // make length() throw, and the catch rethrows that.
            int size = jsonArray.length();
            List<String> sqls = new ArrayList<String>(size);
            for (int i = 0; i < size; i++) {
                // JSON nulls are skipped, so the list can be shorter than the array: three entries
                // with one null give two SQL strings.
                if (!jsonArray.isNull(i)) {
                    sqls.add(jsonArray.getString(i));
                }
            }
            data.setSqls(sqls);
            return data;
        } catch (Exception e) {
            throw Ka360Exception.json(e);
        }
    }
}

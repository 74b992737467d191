/*
 * Parses a reply into a result code, a url, a content string and a list of strings from the
 * "baseUrl" array, which is exposed as baseList. The array is read whatever the result code is,
 * and any failure is rethrown through Ka360Exception.json.
 */
package cn.pelmevia.cardmanager.bean;

import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 封装返回FaxSun对象
 */
public class FaxSun extends Result {

    private static final long serialVersionUID = -3360944360402281192L;

    private String url;
    private String content;
    private ArrayList<String> baseList;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public ArrayList<String> getBaseList() {
        return baseList;
    }

    public void setBaseList(ArrayList<String> baseList) {
        this.baseList = baseList;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public static FaxSun parse(JSONObject jsonObject) throws Ka360Exception {
        try {
            FaxSun faxsun = new FaxSun();
            // Passes 1 as the third argument for "result", where the other Result subclasses here
            // pass 4.
            faxsun.setResult(JsonUtils.getInt(jsonObject, "result", 1));
            faxsun.setUrl(JsonUtils.getString(jsonObject, "url"));
            faxsun.setContent(JsonUtils.getString(jsonObject, "content"));
            JSONArray baseList = JsonUtils.getJsonArray(jsonObject, "baseUrl");
            int size = baseList.length();
            ArrayList<String> list = new ArrayList<String>(size);
            for (int i = 0; i < size; i++) {
                // Unlike BaseData, this loop does not skip JSON nulls: each element goes through
                // JsonUtils.getString, so a finished list has one entry per array element.
                list.add(JsonUtils.getString(baseList, i));
            }
            faxsun.setBaseList(list);
            return faxsun;
        } catch (Exception e) {
            throw Ka360Exception.json(e);
        }
    }
}

/*
 * Parses a reply of favorable offers: the result code and message are read first. Then, only when
 * the code is 0, each "bodyList" element goes through Favorable.parse in order.
 */
package cn.pelmevia.cardmanager.bean;

import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 返回优惠
 */
public class FavorableList extends Result {

    private static final long serialVersionUID = 6959249205078367899L;

    private List<Favorable> favorables;

    public List<Favorable> getFavorables() {
        return favorables;
    }

    public void setFavorables(List<Favorable> favorables) {
        this.favorables = favorables;
    }

    public static FavorableList parse(JSONObject jsonObject) throws Ka360Exception {
        try {
            FavorableList favorable = new FavorableList();
            favorable.setResult(JsonUtils.getInt(jsonObject, "result", 4));
            // The message is read before the gate, so it is set even when the code is non-zero and
            // the list stays null.
            favorable.setMes(JsonUtils.getString(jsonObject, "mes", ""));
            if (favorable.getResult() == 0) {
                JSONArray jsonArray = JsonUtils.getJsonArray(jsonObject, "bodyList");
                int size = jsonArray.length();
                List<Favorable> favorables = new ArrayList<Favorable>(size);
                for (int i = 0; i < size; i++) {
                    // A single bad element makes the whole parse fail through Ka360Exception.json.
                    favorables.add(Favorable.parse(JsonUtils.getJSONObject(jsonArray, i)));
                }
                favorable.setFavorables(favorables);
            }
            return favorable;
        } catch (Exception e) {
            throw Ka360Exception.json(e);
        }
    }
}

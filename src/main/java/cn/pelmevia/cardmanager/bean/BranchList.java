/*
 * Parses a reply listing bank branches: the result code is read first, and only when it equals 0
 * is each element of "bodyList" handed to Branch.parse in order. Otherwise the branch list stays
 * null, so callers should check the result before calling getBranchs.
 */
package cn.pelmevia.cardmanager.bean;

import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 全部分行列表
 */
public class BranchList extends Result {

    private static final long serialVersionUID = 4369384310492353171L;

    private List<Branch> branchs;

    public List<Branch> getBranchs() {
        return branchs;
    }

    public void setBranchs(List<Branch> branchs) {
        this.branchs = branchs;
    }

    public static BranchList parse(JSONObject jsonObject) throws Ka360Exception {
        try {
            BranchList branch = new BranchList();
            branch.setResult(JsonUtils.getInt(jsonObject, "result", 4));
            // Any other code leaves branchs null rather than empty.
            if (branch.getResult() == 0) {
                JSONArray jsonArray = JsonUtils.getJsonArray(jsonObject, "bodyList");
                int size = jsonArray.length();
                List<Branch> branchs = new ArrayList<Branch>(size);
                for (int i = 0; i < size; i++) {
                    // One malformed element aborts the whole parse; no partial list is kept.
                    branchs.add(Branch.parse(JsonUtils.getJSONObject(jsonArray, i)));
                }
                branch.setBranchs(branchs);
            }
            return branch;
        } catch (Exception e) {
            throw Ka360Exception.json(e);
        }
    }
}

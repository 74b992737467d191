/*
 * Holds one bill-mail account and converts it to and from a flat JSON object with upper-case keys.
 * toJsonString and parse use the same six keys, so a record written by one can be read back by the
 * other. mailDomain is not among those keys and comes back null after such a round trip. Any error
 * while parsing is rethrown through Ka360Exception.json.
 */
package cn.pelmevia.cardmanager.bean;

import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.utils.JsonUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 邮箱信息
 */
public class BillEmail implements Serializable {

    /**
     * Kept fixed so serialized instances stay readable while the field layout stays compatible;
     * changing it makes earlier serialized copies fail to load.
     */
    private static final long serialVersionUID = -7174255734573700662L;

    private long id;
    private String email;
    private String password;
    private String alone_password;
    private long last_import_time;
    private int type;
    /**
     * Set only through its setter; neither toJsonString nor parse touches it.
     */
    private MailDomain mailDomain;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAlone_password() {
        return alone_password;
    }

    public void setAlone_password(String alone_password) {
        this.alone_password = alone_password;
    }

    public long getLast_import_time() {
        return last_import_time;
    }

    public void setLast_import_time(long last_import_time) {
        this.last_import_time = last_import_time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public MailDomain getMailDomain() {
        return mailDomain;
    }

    public void setMailDomain(MailDomain mailDomain) {
        this.mailDomain = mailDomain;
    }

    public String toJsonString() {
        // A HashMap collects the entries, so key order in the output string is not fixed; readers
        // must look keys up by name.
        Map<String, Object> param = new HashMap<String, Object>();

        param.put("ID", id);
        param.put("EMAIL", email);
        // Both password fields are written into the JSON string as they are held in memory.
        param.put("PASSWORD", password);
        param.put("ALONE_PASSWORD", alone_password);
        param.put("LAST_IMPORT_TIME", last_import_time);
        param.put("TYPE", type);

        return new JSONObject(param).toString();
    }

    public static BillEmail parse(JSONObject jsonObject) throws Ka360Exception {
        try {
            BillEmail billEmail = new BillEmail();
            billEmail.setId(JsonUtils.getLong(jsonObject, "ID"));
            billEmail.setEmail(JsonUtils.getString(jsonObject, "EMAIL"));
            billEmail.setPassword(JsonUtils.getString(jsonObject, "PASSWORD"));
            billEmail.setAlone_password(JsonUtils.getString(jsonObject, "ALONE_PASSWORD"));
            billEmail.setLast_import_time(JsonUtils.getLong(jsonObject, "LAST_IMPORT_TIME"));
            // All six fields are read without a third argument, unlike the "result" reads in the
            // Result subclasses; one failing key fails the whole record.
            billEmail.setType(JsonUtils.getInt(jsonObject, "TYPE"));
            return billEmail;
        } catch (Exception e) {
            throw Ka360Exception.json(e);
        }
    }
}

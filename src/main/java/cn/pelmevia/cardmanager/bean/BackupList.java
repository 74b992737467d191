/*
 * Parses a list reply into a BackupList, turning each element of its bodyList array into a Backup
 * via Backup.parse.
 */
package cn.pelmevia.cardmanager.bean;

import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackupList extends Result{
	private static final long serialVersionUID = -1543011162120916167L;
	
	private List<Backup> backups;

	public List<Backup> getBackups() {
		return backups;
	}

	public void setBackups(List<Backup> backups) {
		this.backups = backups;
	}
	
	public static BackupList parse(JSONObject jsonObject) throws Ka360Exception {
		  
		try {
			BackupList result = new BackupList();
			
            result.setResult(JsonUtils.getInt(jsonObject, "result", 4));
           
            // The array is read only when result is 0; for any other code backups stays null, so
            // callers must check the result before using getBackups.
            if (result.getResult() == 0) {
            	JSONArray bodyList = JsonUtils.getJsonArray(jsonObject, "bodyList");
            	int length = bodyList.length();
            	List<Backup> backupList = new ArrayList<Backup>(length);
            	for (int i = 0; i < length; i++) {
            		// An element that fails to parse aborts the whole list, and because setBackups
            		// runs only after the loop, no partial list is stored.
            		backupList.add(Backup.parse(JsonUtils.getJSONObject(bodyList, i)));
            	}
            	result.setBackups(backupList);
            }
            
            return result;
		} catch (Exception e) {
			throw Ka360Exception.json(e);
		}
	}
	
}

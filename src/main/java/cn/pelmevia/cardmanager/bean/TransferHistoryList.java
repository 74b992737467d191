/*
 * Parses a transfer history reply into the list of months that have entries and a map from
 * year-prefixed month keys to rows. parse reads the result code first. Only when it is 0 does it
 * read year, monthList and transferMap, handing each month element to TransferHistoryTime.parse
 * and each row to TransferHistory.parse. For any other result the three fields stay at 0, null and
 * null.
 */
package cn.pelmevia.cardmanager.bean;

import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A year of transfer history: the months that have entries, plus the rows grouped under
 * year-month keys ("2026-12"), so that months of different years stay apart once merged.
 */
public class TransferHistoryList extends Result {
	private static final long serialVersionUID = -6648916192057762866L;
	
	/**
	 * Taken from the reply; parse also uses it as the prefix of every transferMap key.
	 */
	private int year;
	private List<TransferHistoryTime> monthList;
	/**
	 * A HashMap, so its iteration order is unrelated to month order, while monthList keeps the
	 * array order of the reply.
	 */
	private Map<String, ArrayList<TransferHistory>> transferMap;
	
	public int getYear() {
		return year;
	}
	public void setYear(int year) {
		this.year = year;
	}
	public List<TransferHistoryTime> getMonthList() {
		return monthList;
	}
	public void setMonthList(List<TransferHistoryTime> monthList) {
		this.monthList = monthList;
	}
	public Map<String, ArrayList<TransferHistory>> getTransferMap() {
		return transferMap;
	}
	public void setTransferMap(Map<String, ArrayList<TransferHistory>> transferMap) {
		this.transferMap = transferMap;
	}
	public static TransferHistoryList parse(JSONObject jsonObject) throws Ka360Exception {
		try {
			TransferHistoryList historyList = new TransferHistoryList();
			historyList.setResult(JsonUtils.getInt(jsonObject, "result", 4));
			historyList.setMes(JsonUtils.getString(jsonObject, "mes", ""));
			// Any result other than 0 returns with only result and mes set, leaving monthList and
			// transferMap null, so callers must check the result before using them.
			if(historyList.getResult() == 0){
				historyList.setYear(JsonUtils.getInt(jsonObject, "year"));
				
				List<TransferHistoryTime> monthList = new ArrayList<TransferHistoryTime>();
				JSONArray jsonArray = JsonUtils.getJsonArray(jsonObject, "monthList");
				int monthsize = jsonArray.length();
				// i is declared outside the loop and reused for each row list below, where it is
				// reset to 0.
				int i = 0;
				for (; i < monthsize; i++) {
					monthList.add(TransferHistoryTime.parse(JsonUtils.getJSONObject(jsonArray, i)));
				}
				historyList.setMonthList(monthList);
				
				Map<String, ArrayList<TransferHistory>> transferMap = new HashMap<String, ArrayList<TransferHistory>>();
				JSONObject jsonMap = JsonUtils.getJSONObject(jsonObject, "transferMap");
				Iterator<?> ints = jsonMap.keys();
				while (ints.hasNext()) {
					// keys() gives an untyped Iterator here, hence the toString before the key is
					// used.
					String key = (String) ints.next().toString();
					ArrayList<TransferHistory> transferList = new ArrayList<TransferHistory>();
					// getJSONArray throws if a key's value is not an array. The catch below turns
					// that into a Ka360Exception, so one malformed month fails the whole parse.
					JSONArray jsonlist = jsonMap.getJSONArray(key);
					int size = jsonlist.length();
					for (i = 0; i < size; i++) {
						transferList.add(TransferHistory.parse(JsonUtils.getJSONObject(jsonlist, i)));
					}
					// Each key is the year, a dash and the server key exactly as sent, with no
					// padding; for example, with year Y and server key "7" the rows are stored
					// under "Y-7".
					transferMap.put(historyList.getYear() + "-" + key, transferList);
				}
				historyList.setTransferMap(transferMap);
			}
			return historyList;
		} catch (Exception e) {
			throw Ka360Exception.json(e);
		}
	}

}

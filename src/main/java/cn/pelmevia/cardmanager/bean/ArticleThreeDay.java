/*
 * Result subclass that holds a list of ArticleList pages taken from the response's article array.
 * parse reads result and mes first and fills the list only when result is 0, leaving
 * getArticleThree null otherwise.
 */
package cn.pelmevia.cardmanager.bean;

import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticleThreeDay extends Result {

	private static final long serialVersionUID = -3496226961104516641L;
	
	private List<ArticleList> articleThree;

	public List<ArticleList> getArticleThree() {
		return articleThree;
	}

	public void setArticleThree(List<ArticleList> articleThree) {
		this.articleThree = articleThree;
	}

	public static ArticleThreeDay parse(JSONObject jsonObject)
			throws Ka360Exception {
		try {
			ArticleThreeDay threeday = new ArticleThreeDay();
			threeday.setResult(JsonUtils.getInt(jsonObject, "result", 4));
			threeday.setMes(JsonUtils.getString(jsonObject, "mes", ""));
			if(threeday.getResult()==0){
				// Read with org.json's getJSONArray directly, which throws JSONException when the
				// key is missing or not an array; the catch below wraps that exception.
				JSONArray jsonArray = jsonObject.getJSONArray("article");
				int size = jsonArray.length();
				List<ArticleList> articlelists = new ArrayList<ArticleList>(size);
				for (int i = 0; i < size; i++) {
					articlelists.add(ArticleList.parse(JsonUtils.getJSONObject(jsonArray, i)));
	            }
				threeday.setArticleThree(articlelists);
			
			}
			return threeday;
		} catch (Exception e) {
			throw Ka360Exception.json(e);
		}
	}

}

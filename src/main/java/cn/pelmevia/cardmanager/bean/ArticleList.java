/*
 * One page of articles: its date, index and lastTime fields plus the Article list parsed from
 * bodyList. It implements Serializable directly and reads no result code. ArticleThreeDay.parse
 * calls it once for each element of the article array.
 */
package cn.pelmevia.cardmanager.bean;

import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 文章列表
 */
public class ArticleList implements Serializable{

	private static final long serialVersionUID = 5592102352164030438L;
	
	private List<Article> articleList;
	private String date;//文章发布日期
	private int index;//文章页数
	private String lastTime;//文章最后更新时间
	public List<Article> getArticleList() {
		return articleList;
	}
	public void setArticleList(List<Article> articleList) {
		this.articleList = articleList;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public String getLastTime() {
		return lastTime;
	}
	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}
	
	public static ArticleList parse(JSONObject jsonObject) throws Ka360Exception {
		try {
			ArticleList list = new ArticleList();
			list.setDate(JsonUtils.getString(jsonObject,"date"));
			list.setIndex(JsonUtils.getInt(jsonObject,"index"));
			list.setLastTime(JsonUtils.getString(jsonObject,"lastTime"));
			
			JSONArray jsonArray = JsonUtils.getJsonArray(jsonObject, "bodyList");
			int size = jsonArray.length();
			// Sized to the array length up front, and the articles keep the order of bodyList.
			List<Article> articles = new ArrayList<Article>(size);
			for (int i = 0; i < size; i++) {
				articles.add(Article.parse(JsonUtils.getJSONObject(jsonArray, i)));
            }
			list.setArticleList(articles);
			return list;
		} catch (Exception e) {
			throw Ka360Exception.json(e);
		}
	}

}

/*
 * Parses a page of articles: status comes from the code key with -1 as default, then each element
 * of articles goes through ArticleItem.parse, keeping the server's order.
 */
package cn.pelmevia.cardmanager.model;

import cn.pelmevia.cardmanager.Ka360Exception;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 一页资讯, 新的在前; code 0 为有结果
 */
public class ArticleListResult {

	private int status;
	private List<ArticleItem> articles = new ArrayList<ArticleItem>();

	public int getStatus() {
		return status;
	}

	public List<ArticleItem> getArticles() {
		return articles;
	}

	public static ArticleListResult parse(JSONObject jsonObject) throws Ka360Exception {
		try {
			ArticleListResult o = new ArticleListResult();
			o.status = jsonObject.optInt("code", -1);
			JSONArray list = jsonObject.optJSONArray("articles");
			// A missing array gives an empty page; getJSONObject throws on a non-object entry, and
			// the catch rethrows it as a Ka360Exception.
			for (int i = 0; list != null && i < list.length(); i++) {
				o.articles.add(ArticleItem.parse(list.getJSONObject(i)));
			}
			return o;
		} catch (Exception e) {
			throw Ka360Exception.json(e);
		}
	}
}

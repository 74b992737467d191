/*
 * Holds the content of one article and is built only by parse. status is taken from the code key
 * with -1 as default. Every other field, including the two counts, is kept as a string via the
 * one-argument optString. Missing keys therefore become empty strings, and numeric counts become
 * their text.
 */
package cn.pelmevia.cardmanager.model;

import cn.pelmevia.cardmanager.Ka360Exception;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 一篇资讯的内容(html)、标题、图片、时间(yyyy/MM/dd HH:mm)、浏览和分享次数(分享次数 -1 为不显示)、
 * 分享链接; status 0 为有内容. 缓存在 "article_" + id
 */
public class ArticleDetail implements Serializable {

	private static final long serialVersionUID = -1895371520946628841L;

	private int status;
	private String title;
	private String image;
	private String date;
	private String content;
	private String browseCount;
	private String shareCount;
	private String shareUrl;

	public int getStatus() {
		return status;
	}

	public String getTitle() {
		return title;
	}

	public String getImage() {
		return image;
	}

	public String getDate() {
		return date;
	}

	public String getContent() {
		return content;
	}

	public String getBrowseCount() {
		return browseCount;
	}

	public String getShareCount() {
		return shareCount;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public static ArticleDetail parse(JSONObject jsonObject) throws Ka360Exception {
		try {
			ArticleDetail o = new ArticleDetail();
			o.status = jsonObject.optInt("code", -1);
			o.title = jsonObject.optString("title");
			o.image = jsonObject.optString("image");
			o.date = jsonObject.optString("date");
			o.content = jsonObject.optString("content");
			o.browseCount = jsonObject.optString("browseCount");
			// shareCount stays text, so a caller has to parse it before comparing it with -1; a
			// number in the JSON arrives in its string form, e.g. -1 becomes "-1".
			o.shareCount = jsonObject.optString("shareCount");
			o.shareUrl = jsonObject.optString("shareUrl");
			return o;
		} catch (Exception e) {
			throw Ka360Exception.json(e);
		}
	}
}

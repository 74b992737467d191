/*
 * One entry of an article list, read by the package-private parse with missing keys as empty
 * strings; afterwards only browseCount and the animated flag change, through their setters.
 */
package cn.pelmevia.cardmanager.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 资讯列表的一条: 标题、图片、概要、发布时间(yyyy-MM-dd HH:mm:ss)、浏览次数; animated 记下
 * 列表里是否已经播过进场动画. 缓存在 "articles"
 */
public class ArticleItem implements Serializable {

	private static final long serialVersionUID = 4410907216548937306L;

	/**
	 * Read from the key autoID, whose case differs from the field name.
	 */
	private String autoId;
	private String title;
	private String image;
	private String summary;
	private String publishTime;
	/**
	 * Kept as text, like the counts in ArticleDetail.
	 */
	private String browseCount;
	/**
	 * Not read from JSON, so it is false after parse and is set only by callers.
	 */
	private boolean animated;

	public String getAutoId() {
		return autoId;
	}

	public String getTitle() {
		return title;
	}

	public String getImage() {
		return image;
	}

	public String getSummary() {
		return summary;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public String getBrowseCount() {
		return browseCount;
	}

	public void setBrowseCount(String browseCount) {
		this.browseCount = browseCount;
	}

	public boolean isAnimated() {
		return animated;
	}

	public void setAnimated(boolean animated) {
		this.animated = animated;
	}

	static ArticleItem parse(JSONObject jsonObject) {
		ArticleItem o = new ArticleItem();
		o.autoId = jsonObject.optString("autoID");
		o.title = jsonObject.optString("title");
		o.image = jsonObject.optString("image");
		o.summary = jsonObject.optString("summary");
		o.publishTime = jsonObject.optString("publishTime");
		o.browseCount = jsonObject.optString("browseCount");
		return o;
	}
}

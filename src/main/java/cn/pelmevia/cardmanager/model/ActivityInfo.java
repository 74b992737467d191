/*
 * Represents one activity, used both for list items and for the opened detail, and is built only
 * by parse from a JSON object. Strings use the one-argument optString, so absent keys give empty
 * strings. browseCount defaults to 0 and is the only value callers can change afterwards, through
 * setBrowseCount.
 */
package cn.pelmevia.cardmanager.model;

import cn.pelmevia.cardmanager.Ka360Exception;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 一个活动: 列表里的标题、图片、概要、浏览次数; 打开时另有内容(html)和这次之后的浏览次数;
 * status 0 为有内容. 缓存在 "activities" 和 "activities_" + id
 */
public class ActivityInfo implements Serializable {

	private static final long serialVersionUID = -3150473206630952816L;

	private int status;
	private String id;
	private String title;
	private String description;
	private String generalize;
	private String resource;
	private String createTime;
	private String publishDate;
	private String sendTime;
	private String htmlContent;
	/**
	 * Shared by getBrowseCount and getActCount, which return the same number.
	 */
	private int browseCount;

	public int getStatus() {
		return status;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getGeneralize() {
		return generalize;
	}

	/** 图片的路径 */
	public String getResource() {
		return resource;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getPublishDate() {
		return publishDate;
	}

	/** 发布时间 yyyy-MM-dd HH:mm */
	public String getSendTime() {
		return sendTime;
	}

	public String getHtmlContent() {
		return htmlContent;
	}

	public int getBrowseCount() {
		return browseCount;
	}

	/** 浏览次数(详情页叫 actCount) */
	public int getActCount() {
		return browseCount;
	}

	/**
	 * Lets a caller store an updated view count on a cached instance; no other field has a setter.
	 */
	public void setBrowseCount(int browseCount) {
		this.browseCount = browseCount;
	}

	public static ActivityInfo parse(JSONObject jsonObject) throws Ka360Exception {
		try {
			ActivityInfo o = new ActivityInfo();
			// status comes from the code key, not a status key, and is -1 when code is missing, so
			// an object without code never reads as 0.
			o.status = jsonObject.optInt("code", -1);
			o.id = jsonObject.optString("id");
			o.title = jsonObject.optString("title");
			o.description = jsonObject.optString("description");
			o.generalize = jsonObject.optString("generalize");
			o.resource = jsonObject.optString("resource");
			o.createTime = jsonObject.optString("createTime");
			o.publishDate = jsonObject.optString("publishDate");
			o.sendTime = jsonObject.optString("sendTime");
			o.htmlContent = jsonObject.optString("htmlContent");
			o.browseCount = jsonObject.optInt("browseCount");
			return o;
		} catch (Exception e) {
			throw Ka360Exception.json(e);
		}
	}
}

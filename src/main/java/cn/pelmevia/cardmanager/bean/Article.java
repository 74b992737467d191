/*
 * Serializable article entry for a list. parse copies seven string fields and the int flag from
 * one JSON object. itmeType, isAnimation and isTop are not read from JSON and change only through
 * their setters. ArticleList.parse calls parse once for each bodyList element.
 */
package cn.pelmevia.cardmanager.bean;

import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class Article implements Serializable {

	private static final long serialVersionUID = -1269369083483289200L;
	private String autoID;// 文章ID
	private String articleTitle;// 文章标题
	private String articleTypeId;// 文章分类ID
	private String articleTypeName;// 文章分类名称
	private String titleImageUrl;// 标题图片链接(小图)
	private String topImageUrl;// 头图（大图）
	private String articleSDTime;// 文章显示的日期
	private int flag;// 文章标签
	/**
	 * Not set by parse, so it stays 0 until setItmeType is called.
	 */
	private int itmeType;// item类型
	/**
	 * List-side state that starts false in every new or parsed Article and changes only through
	 * setAnimation.
	 */
	private boolean isAnimation = false; //是否已经加载动画
	/**
	 * Also starts false on every parse and changes only through setTop.
	 */
	private boolean isTop = false;// 是否已经加载了顶部
	
	public String getAutoID() {
		return autoID;
	}

	public void setAutoID(String autoID) {
		this.autoID = autoID;
	}

	public String getArticleTitle() {
		return articleTitle;
	}

	public void setArticleTitle(String articleTitle) {
		this.articleTitle = articleTitle;
	}

	public String getArticleTypeId() {
		return articleTypeId;
	}

	public void setArticleTypeId(String articleTypeId) {
		this.articleTypeId = articleTypeId;
	}

	public String getArticleTypeName() {
		return articleTypeName;
	}

	public void setArticleTypeName(String articleTypeName) {
		this.articleTypeName = articleTypeName;
	}

	public String getTitleImageUrl() {
		return titleImageUrl;
	}

	public void setTitleImageUrl(String titleImageUrl) {
		this.titleImageUrl = titleImageUrl;
	}

	public String getTopImageUrl() {
		return topImageUrl;
	}

	public void setTopImageUrl(String topImageUrl) {
		this.topImageUrl = topImageUrl;
	}

	public String getArticleSDTime() {
		return articleSDTime;
	}

	public void setArticleSDTime(String articleSDTime) {
		this.articleSDTime = articleSDTime;
	}

	public int getFlag() {
		return flag;
	} 

	public void setFlag(int flag) {
		this.flag = flag;
	}
	
	public int getItmeType() {
		return itmeType;
	}

	public void setItmeType(int itmeType) {
		this.itmeType = itmeType;
	}

	public boolean isTop() {
		return isTop;
	}

	public void setTop(boolean isTop) {
		this.isTop = isTop;
	}

	public boolean isAnimation() {
		return isAnimation;
	}

	public void setAnimation(boolean isAnimation) {
		this.isAnimation = isAnimation;
	}

	public static Article parse(JSONObject jsonObject) throws Ka360Exception {
		// Each key is read through JsonUtils. Any exception is passed to Ka360Exception.json and
		// thrown, so one bad field fails the whole article, and with it any ArticleList that
		// contains it.
		try {
			Article article = new Article();
			article.setAutoID(JsonUtils.getString(jsonObject, "autoID"));
			article.setArticleTitle(JsonUtils.getString(jsonObject,"articleTitle"));
			article.setArticleTypeId(JsonUtils.getString(jsonObject,"articleTypeId"));
			article.setArticleTypeName(JsonUtils.getString(jsonObject,"articleTypeName"));
			article.setTitleImageUrl(JsonUtils.getString(jsonObject,"titleImageUrl"));
			article.setTopImageUrl(JsonUtils.getString(jsonObject,"topImageUrl"));
			article.setArticleSDTime(JsonUtils.getString(jsonObject,"articleSDTime"));
			article.setFlag(JsonUtils.getInt(jsonObject,"flag"));
			return article;
		} catch (Exception e) {
			throw Ka360Exception.json(e);
		}
	}

}

/*
 * Result subclass that carries one article's body text. parse always reads result and mes, and
 * reads articleContent only when result is 0; otherwise getArticleContent returns null.
 */
package cn.pelmevia.cardmanager.bean;

import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.utils.JsonUtils;

import org.json.JSONObject;

/**
 * 文章详情
 *
 */
public class ArticleContents  extends Result {

	private static final long serialVersionUID = -2710819390943465387L;

	private String  articleContent;//文章详情
	
	public String getArticleContent() {
		return articleContent;
	}

	public void setArticleContent(String articleContent) {
		this.articleContent = articleContent;
	}

	public static ArticleContents parse(JSONObject jsonObject)
			throws Ka360Exception {
		try {
			ArticleContents articlecontent = new ArticleContents();
			articlecontent.setResult(JsonUtils.getInt(jsonObject, "result", 4));
			articlecontent.setMes(JsonUtils.getString(jsonObject, "mes", ""));
			if(articlecontent.getResult()==0){	            
				articlecontent.setArticleContent(JsonUtils.getString(jsonObject, "articleContent"));
			}
			return articlecontent;
		} catch (Exception e) {
			throw Ka360Exception.json(e);
		}
	}

}

/*
 * Callback that receives an integer state when an article changes.
 */
package cn.pelmevia.cardmanager.listener;

public interface ArticleChangeListener {

    public void articleChange(int state);

}

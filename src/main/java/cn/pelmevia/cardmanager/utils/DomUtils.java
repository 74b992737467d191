/*
 * Navigates jsoup trees of statement emails. It finds the innermost match of a selector, then
 * moves down to a row container, up to an enclosing tag, or across to direct children.
 */
package cn.pelmevia.cardmanager.utils;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 账单邮件（jsoup）取节点：邮件多为层层嵌套的表格，外层表格也包含内层的文字。
 */
public class DomUtils {

	/**
	 * 最内层的匹配节点：第一个不再包含其他匹配节点的节点；无匹配时为 null
	 */
	public static Element matches(Document document, String cssQuery) {
		Elements elements = document.select(cssQuery);
		int size = elements.size();
		for (int i = 0; i < size; i++) {
			Element element = elements.get(i);
			// 后代紧随其后，下一个匹配若在其内，则它不是最内层
			if (i + 1 < size && elements.get(i + 1).parents().contains(element)) {
				continue;
			}
			return element;
		}
		return null;
	}

	/**
	 * 向下：element 内第一个 tagName 节点的父节点，即装着这一行行 tagName 的节点（如 tr 所在的 tbody）
	 */
	public static Element nextElement(Element element, String tagName) {
		Elements all = element.getAllElements();
		// Starts at 1 because getAllElements lists the element itself first.
		for (int i = 1; i < all.size(); i++) {
			if (all.get(i).tagName().equals(tagName)) {
				return all.get(i).parent();
			}
		}
		return null;
	}

	/**
	 * 向上：element 自身或最近的 tagName 祖先（如文字所在的那一行 tr）
	 */
	public static Element previousElement(Element element, String tagName) {
		if (element.tagName().equals(tagName)) {
			return element;
		}
		// parents runs from the nearest ancestor outward, so the closest match wins.
		for (Element parent : element.parents()) {
			if (parent.tagName().equals(tagName)) {
				return parent;
			}
		}
		return null;
	}

	/**
	 * element 下一层的 tagName 子节点（如一行 tr 的各个 td）
	 */
	public static Elements gt(Element element, String tagName) {
		Elements elements = new Elements();
		// Only direct children are collected, not the cells of nested tables.
		for (Element child : element.children()) {
			if (child.tagName().equals(tagName)) {
				elements.add(child);
			}
		}
		return elements;
	}
}

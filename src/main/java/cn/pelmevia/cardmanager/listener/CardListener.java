package cn.pelmevia.cardmanager.listener;

import cn.pelmevia.cardmanager.model.BankCard;

import java.util.HashMap;

/**
 * 短信扫描找卡的进度与结果(见 MessageService.setCardListener).
 */
public interface CardListener {

	/** 开始扫描: 要看的银行短信条数 */
	public void onProgress(int result);

	/** 扫描完: 这次找到的卡, 以卡号尾号为键 */
	public void onCardsLoaded(HashMap<String, BankCard> cards);

	/** 找到一张卡的一条记账短信; opt 为短信的类型(0 记账短信) */
	public void onCardChanged(BankCard card, int opt);
}

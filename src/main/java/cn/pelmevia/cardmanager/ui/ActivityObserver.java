package cn.pelmevia.cardmanager.ui;

/**
 * 可被 ActivityCollector 找到的界面(Ka360Activity): 如明细界面找到余额界面, 等它更新完再刷新
 */
public interface ActivityObserver {
}

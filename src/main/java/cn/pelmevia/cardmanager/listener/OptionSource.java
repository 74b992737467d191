/*
 * Single callback through which a picker hands the confirmed selection back to its opener.
 */
package cn.pelmevia.cardmanager.listener;

/**
 * 选择器(AppManager)确定后把选中的项交给打开它的界面: id 为打开选择器的行,
 * option1/option2 为两列选中的选项(单列时 option2 为 null), index1/index2 为它们的位置
 */
public interface OptionSource {
	void onPickerConfirmed(int id, String option1, String option2, int index1, int index2);
}

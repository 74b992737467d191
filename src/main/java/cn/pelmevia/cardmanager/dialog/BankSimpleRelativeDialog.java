/*
 * Builds a SimpleRelativeDialog in the given parent layout and fills it with a showWindowAdapter
 * over the bank list. The caller's CloseDialogState is passed to setAdapter along with the
 * adapter.
 */
package cn.pelmevia.cardmanager.dialog;

import android.annotation.SuppressLint;
import android.widget.RelativeLayout;

import cn.pelmevia.cardmanager.adapter.showWindowAdapter;
import cn.pelmevia.cardmanager.bean.BankInfo;

import java.util.List;

@SuppressLint("ViewConstructor")
public class BankSimpleRelativeDialog extends SimpleRelativeDialog {

	public BankSimpleRelativeDialog(RelativeLayout parent, List<BankInfo> banks, CloseDialogState closeDialogState) {
		super(parent);
		setAdapter(new showWindowAdapter(parent.getContext(), banks), closeDialogState);
	}
}

/*
 * Personal assets page, where the policy amount and insured time are chosen from server options
 * through the AppManager picker. bindData keeps the latest non-null options and shows the current
 * values. A tap opens the picker with the matching option list and current value, and
 * onPickerConfirmed writes the choice into info and onto the label. collectInfo just returns info,
 * since the picker has already updated it.
 */
package cn.pelmevia.cardmanager.ui.loan.page;

import android.app.Activity;
import android.view.View;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.listener.OptionSource;
import cn.pelmevia.cardmanager.model.AccountInfo2;
import cn.pelmevia.cardmanager.model.UserInfo2;
import cn.pelmevia.cardmanager.ui.loan.InfoPage;
import cn.pelmevia.cardmanager.util.AppManager;

/**
 * 个人资产: 保单金额与已投保时间, 从服务器给的选项里选(AppManager 的选择器)
 */
public class ApplyInfoPage extends InfoPage implements View.OnClickListener, OptionSource {

	/**
	 * Null until bindData receives options; taps do nothing until then.
	 */
	private UserInfo2 options;

	public ApplyInfoPage(Activity activity, String title) {
		super(activity, title, R.layout.page_apply_info);
		view.findViewById(R.id.ll_variable_0).setOnClickListener(this);
		view.findViewById(R.id.ll_variable_1).setOnClickListener(this);
	}

	@Override
	public void bindData(UserInfo2 userInfo, AccountInfo2 info) {
		super.bindData(userInfo, info);
		if (userInfo != null) {
			options = userInfo;
		}
		setOption(R.id.tv_variable_0, this.info.getPolicyAmount());
		setOption(R.id.tv_variable_1, this.info.getInsuredTime());
	}

	@Override
	public AccountInfo2 collectInfo() {
		return info;
	}

	@Override
	public void onClick(View v) {
		if (options != null) {
			// The view id goes in as the picker id and comes back in onPickerConfirmed, which is
			// how the choice reaches the right field.
			AppManager.getInstance().showPicker(activity, v.getId(), this,
					v.getId() == R.id.ll_variable_0 ? options.getPolicyAmountOptions() : options.getInsuredTimeOptions(),
					v.getId() == R.id.ll_variable_0 ? info.getPolicyAmount() : info.getInsuredTime());
		}
	}

	@Override
	public void onPickerConfirmed(int id, String option1, String option2, int index1, int index2) {
		// Any id other than ll_variable_0 is taken as insured time, and only option1 is stored.
		if (id == R.id.ll_variable_0) {
			info.setPolicyAmount(option1);
			setOption(R.id.tv_variable_0, option1);
		} else {
			info.setInsuredTime(option1);
			setOption(R.id.tv_variable_1, option1);
		}
	}
}

/*
 * Company assets page with two free-text fields, company name and company phone. bindData fills
 * the fields from info, and collectInfo writes the trimmed text back into that same object.
 */
package cn.pelmevia.cardmanager.ui.loan.page;

import android.app.Activity;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.model.AccountInfo2;
import cn.pelmevia.cardmanager.model.UserInfo2;
import cn.pelmevia.cardmanager.ui.loan.InfoPage;

/**
 * 公司资产: 公司名称与公司电话
 */
public class ContactInfoPage extends InfoPage {

	public ContactInfoPage(Activity activity, String title) {
		super(activity, title, R.layout.page_contact_info);
	}

	@Override
	public void bindData(UserInfo2 userInfo, AccountInfo2 info) {
		super.bindData(userInfo, info);
		setText(R.id.et_company, this.info.getCompany());
		setText(R.id.et_phone, this.info.getCompanyPhone());
	}

	@Override
	public AccountInfo2 collectInfo() {
		// getText trims, so input of only spaces is saved as an empty string.
		info.setCompany(getText(R.id.et_company));
		info.setCompanyPhone(getText(R.id.et_phone));
		return info;
	}
}

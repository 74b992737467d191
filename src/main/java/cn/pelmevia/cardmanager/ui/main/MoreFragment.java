/*
 * Builds a tools screen of tappable icons and sends each tap to its action: one opens the card
 * application screen, one opens the repayment screen, and one starts an SMS scan through the
 * shared MessageService. Repayment needs a stored user id, so without one the user is sent to
 * login first, and repayment opens when that login returns OK. The layout is inflated once and
 * kept in rootView, so later view creations reuse the same icons, listeners and tints. The card
 * and repayment taps also log an analytics event through MobclickAgent.
 */
package cn.pelmevia.cardmanager.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.UserSession;
import cn.pelmevia.cardmanager.util.DrawableTint;
import cn.pelmevia.cardmanager.utils.StringUtils;
import cn.pelmevia.cardmanager.service.MessageService;
import cn.pelmevia.cardmanager.ui.Ka360Fragment;
import cn.pelmevia.cardmanager.ui.account.LoginActivity;
import cn.pelmevia.cardmanager.ui.more.GetCardActivity;
import cn.pelmevia.cardmanager.ui.more.RepayActivity;

import com.umeng.analytics.MobclickAgent;

/**
 * 工具
 *
 */
public class MoreFragment extends Ka360Fragment implements View.OnClickListener {
	private ImageView fanXianIcon;
	private ImageView applyCardIcon;
	
	public MoreFragment() {
		super();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView comes from Ka360Fragment and survives view re-creation, so inflation, listener
		// wiring and tinting happen only on the first call.
		if (null == rootView) {
			rootView = inflater
					.inflate(R.layout.fragment_tools, container, false);
			fanXianIcon = (ImageView) rootView.findViewById(R.id.iv_fan_xian);
			applyCardIcon = (ImageView) rootView.findViewById(R.id.iv_apply_card);
			ImageView repayIcon = (ImageView) rootView.findViewById(R.id.iv_repay);
			ImageView smsScanIcon = (ImageView) rootView.findViewById(R.id.iv_sms_scan);
			
			applyCardIcon.setOnClickListener(this);
			repayIcon.setOnClickListener(this);
			smsScanIcon.setOnClickListener(this);
			
			setTintedBackground(applyCardIcon, R.drawable.more_apply_card);
			setTintedBackground(repayIcon, R.drawable.more_repay);
			setTintedBackground(smsScanIcon, R.drawable.more_sms_scan);
			 
		}
		return rootView;
	}
	
	private void setTintedBackground(ImageView imageView, int resId) {
		// mutate() gives this drawable its own state, so tinting it does not change other
		// drawables loaded from the same resource.
		Drawable drawable = getResources().getDrawable(resId).mutate();
		Drawable tintedDrawable = DrawableTint.tint(drawable, 
				getActivity().getResources().getColorStateList(R.drawable.image_selector),
				PorterDuff.Mode.DARKEN);
		imageView.setBackgroundDrawable(tintedDrawable);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_apply_card: {
			Intent intent = new Intent(getActivity(), GetCardActivity.class);
			startActivity(intent);
			MobclickAgent.onEvent(getActivity(), "更多_办卡");
		}
			break;
		case R.id.iv_repay: {
			// A non-empty stored user id is taken as signed in; null or empty sends the user to
			// login instead.
			if (StringUtils.isNotEmpty(UserSession.getUserId(getActivity()))) {
				openRepay();
			} else {
				Intent intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				intent.putExtra("type", 120);
				// The login screen is started on the host activity, so its result reaches the
				// activity's onActivityResult; this fragment sees request 110 only if the activity
				// passes it on.
				getActivity().startActivityForResult(intent, 110);
			}
			MobclickAgent.onEvent(getActivity(), "更多_还款");
		}
			break;
		case R.id.iv_sms_scan:
			MessageService.getInstance(getActivity()).scanSms();
			break;
		default:
			break;
		}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 110 matches the login request made in onClick; on RESULT_OK the repayment screen opens,
		// finishing what the user tapped before signing in.
		case 110:
			if (resultCode == Activity.RESULT_OK) {
				openRepay();
			}
			break;
		// No request in this class uses 15; when that code arrives, the SMS scan runs just as if
		// the scan icon had been tapped.
		case 15:
			MessageService.getInstance(getActivity()).scanSms();
			break;
		default:
			break;
		}
	}
	private void openRepay() {
		startActivity(new Intent(getActivity(), RepayActivity.class));
	}
}

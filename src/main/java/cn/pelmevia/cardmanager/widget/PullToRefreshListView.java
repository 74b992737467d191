package cn.pelmevia.cardmanager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.pelmevia.cardmanager.R;

/**
 * 下拉刷新列表：列表在顶部时往下拉出表头，拉够高度后松手开始刷新，
 * 刷新完成由调用者 onRefreshComplete 收起表头并写上更新时间
 */
public class PullToRefreshListView extends ListView {
	private static final int IDLE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private LinearLayout headerView;
	private ImageView arrowView;
	private ProgressBar progressBar;
	private TextView tipsView;
	private TextView timeView;
	private int headerHeight;
	private int state = IDLE;
	private float downY = -1;
	private OnRefreshListener onRefreshListener;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headerView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		arrowView = (ImageView) headerView.findViewById(R.id.head_arrow);
		progressBar = (ProgressBar) headerView.findViewById(R.id.refresh_progress);
		tipsView = (TextView) headerView.findViewById(R.id.refresh_tips);
		timeView = (TextView) headerView.findViewById(R.id.refresh_time);
		headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = headerView.getMeasuredHeight();
		addHeaderView(headerView, null, false);
		setHeaderPadding(-headerHeight);
	}

	private void setHeaderPadding(int top) {
		headerView.setPadding(headerView.getPaddingLeft(), top, headerView.getPaddingRight(), headerView.getPaddingBottom());
	}

	private void setState(int newState) {
		state = newState;
		arrowView.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		progressBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		arrowView.setRotation(state == RELEASE_TO_REFRESH ? 180 : 0);
		switch (state) {
			case RELEASE_TO_REFRESH:
				tipsView.setText("松开刷新");
				break;
			case REFRESHING:
				tipsView.setText("正在刷新…");
				setHeaderPadding(0);
				break;
			case IDLE:
				setHeaderPadding(-headerHeight);
				// fall through
			default:
				tipsView.setText("下拉刷新");
				break;
		}
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	/**
	 * 不用下拉，直接进入刷新
	 */
	public void clickRefresh() {
		setState(REFRESHING);
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh();
		}
	}

	/**
	 * 刷新结束，收起表头
	 */
	public void onRefreshComplete(String lastUpdated) {
		if (lastUpdated != null) {
			timeView.setText("最后更新：" + lastUpdated);
		}
		setState(IDLE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (state != REFRESHING) {
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
					break;
				case MotionEvent.ACTION_MOVE:
					if (downY < 0 && getFirstVisiblePosition() == 0) {
						downY = ev.getY();
					}
					if (downY >= 0) {
						// 拉动距离的一半作为表头露出的高度
						int pull = (int) ((ev.getY() - downY) / 2);
						if (pull > 0) {
							setHeaderPadding(pull - headerHeight);
							setState(pull >= headerHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
						} else if (state != IDLE) {
							setState(IDLE);
						}
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					downY = -1;
					if (state == RELEASE_TO_REFRESH) {
						clickRefresh();
					} else if (state == PULL_TO_REFRESH) {
						setState(IDLE);
					}
					break;
			}
		}
		return super.onTouchEvent(ev);
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}

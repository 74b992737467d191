/*
 * Shows the user's saved cards in a drag-sortable list and lets the user narrow or reorder it
 * through three header buttons that share one drop-down option list. At start every card is loaded
 * into cardList and copied into tempList, which backs the list adapter. Each option row calls
 * dataCardFactory, dataBankFactory or dataSortFactory, which clear tempList, refill it from
 * DBHelper queries and notify the adapter. The type field carries the chosen card type from one
 * filter to the next, and flag, flag_select_int and animFlag record whether the drop-down is open,
 * which button opened it and whether delete mode is on. Tapping a card returns result code 119
 * with an "index" extra, while leaving by back or the title button returns 119 only when the
 * adapter reports a deletion.
 */
package cn.pelmevia.cardmanager.ui.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.adapter.SearchListAdapter;
import cn.pelmevia.cardmanager.adapter.ShowWindowNewAdapter;
import cn.pelmevia.cardmanager.bean.BankInfo;
import cn.pelmevia.cardmanager.bean.Card;
import cn.pelmevia.cardmanager.db.DBHelper;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.utils.DateUtils;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.utils.StringUtils;

import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.DragSortListView.DragScrollProfile;
import com.mobeta.android.dslv.DragSortListView.DropListener;
import com.mobeta.android.dslv.DragSortListView.RemoveListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class SearchActivity extends Ka360Activity implements OnClickListener {

    /**
     * ALL_BANK_ID and ALONE_BANK_ID are passed as the order argument of dataBankFactory to tell
     * the all-banks row apart from a single bank row.
     */
    public static final int ALL_BANK_ID = 500;
    public static final int ALONE_BANK_ID = 501;
	/**
	 * Passed to adapter.setFlag by the long-press handler to switch the rows into delete mode.
	 */
	public static final int IV_DELETE = 520;
    /**
     * FREE_DAY and REPAY_DAY are passed to adapter.setFlag when the matching sort row is chosen,
     * so the adapter knows which kind of day to show.
     */
    public static final int FREE_DAY = 1314;
    public static final int REPAY_DAY = 1413;

    /**
     * True while the drop-down is open. showDialogData sets it and hiddenDialog clears it. While
     * it is true, the back key and the left title button close the drop-down instead of finishing
     * the activity.
     */
    private boolean flag = false;
    /**
     * Used both as the length of the slide animations and as the delay before dialog_rl is hidden,
     * so the panel stays visible until the slide-up has finished.
     */
    private int duration = 500;
    /**
     * The two animations below are built from this value in field initializers, so a later change
     * to height does not move them.
     */
    private int height = 480;
    /**
     * Slides the option list down from height pixels above its place. Its duration is set in init.
     */
    private TranslateAnimation showAnim = new TranslateAnimation(0.0f, 0.0f, -height, 0.0f);
    /**
     * Slides the option list back up by height pixels. hiddenDialog plays it before hiding the
     * panel.
     */
    private TranslateAnimation hiddenAnim = new TranslateAnimation(0.0f, 0.0f, 0.0f, -height);
    /**
     * Runs the delayed hide in hiddenDialog on the thread that created the activity.
     */
    private Handler mhHandler = new Handler();

    /**
     * frame_ll is the background frame, and the three LinearLayouts after it are the clickable
     * type, bank and sort header buttons.
     */
    private LinearLayout frame_ll = null;
    private LinearLayout all_btn = null;
    private LinearLayout second_btn = null;
    private LinearLayout order_btn = null;

    /**
     * Each header button has an arrow image and a label. showDialogData switches them to the
     * highlighted look and hiddenDialog switches them back.
     */
    private ImageView iv_one;
    private ImageView iv_two;
    private ImageView iv_three;
    private TextView tv_all_type;
    private TextView tv_all_bank;
    private TextView tv_new_add;

    private DBHelper dbHelper = null;

    /**
     * Drag-sort list that shows tempList through adapter.
     */
    private DragSortListView search_lv = null;
    private SearchListAdapter adapter = null;
    /**
     * dialog_rl is the translucent panel holding listview, the shared option list that each header
     * button fills with its own rows and item listener.
     */
    private RelativeLayout dialog_rl;
    private ListView listview;
    private MyContentObserver observer;
    /**
     * Kept as a field because the factory methods show it only in hand-sort mode and hide it
     * otherwise.
     */
    private Button t_right;

    /**
     * The factory methods treat 0 and 1 as card-type filters and any other value as all cards. The
     * option handlers set it to 0, 1 or 2.
     */
    private int type = 3;// 默认类型 全部信用卡及借记卡.
    /**
     * Holds the index of the last chosen sort row for the credit and all-card lists. It is reset
     * to 0 whenever a bank is picked.
     */
    private int orderTag = 0;// 默认排序例子

    /**
     * Full card list from the database, reloaded by the content observer. The back key and the
     * left button read only its size.
     */
    private List<Card> cardList = new ArrayList<Card>();
    /**
     * Backing list of the adapter. Every reload clears and refills this same instance, so the
     * adapter keeps pointing at the current data.
     */
    private List<Card> tempList = new ArrayList<Card>();

    /**
     * The three option lists are built once in initListShowDialog. Their row order is the position
     * that the handlers in onClick switch on.
     */
    private List<BankInfo> cardTypeList;
    private List<BankInfo> cardSortListJJK;
    private List<BankInfo> cardSortListXYK;
    List<String> bankList = null;

    /**
     * Delete mode, turned on by a long press. While it is true, item taps do not open a card. The
     * touch handler, the back key and the left button turn it off.
     */
    private boolean animFlag = false;// 页面弹出生效标志.
    /**
     * Records at ACTION_DOWN whether delete mode was on. ACTION_UP then ends delete mode only for
     * a gesture that began in delete mode, which keeps a long press from being undone when its own
     * finger lifts.
     */
    private boolean df = false;
    /**
     * Holds -1 until a header is tapped, then 1, 2 or 3 for the button that last opened the
     * drop-down. A second tap on the same button while the panel is visible closes it instead of
     * reopening it.
     */
    private int flag_select_int = -1;
    /**
     * Set by a drop in the drag-sort list. While it is true, the right title button writes the
     * adapter's order to the database.
     */
    private boolean flag_hand_sort = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        init();
        // 弹出窗口的数据初始化设置
        initListShowDialog();
        setListener();// 控件事件监听.
        observer = new MyContentObserver(new Handler());
        getContentResolver().registerContentObserver(SearchListAdapter.uri, true, observer);
    }

    /**
     * Looks up the views, creates the adapter over tempList and sets the animation durations. The
     * first query passes -1 for all three filters, the same call that dataCardFactory makes for
     * its all-cards branch.
     */
    private void init() {
        dbHelper = DBHelper.getInstance(this);
        cardList = dbHelper.queryCardBagList(-1, -1, -1);
        // 0.标题
        Button t_left = (Button) findViewById(R.id.t_left);
        t_left.setVisibility(View.VISIBLE);
        t_left.setBackgroundResource(R.drawable.title_back_c);
        t_left.setOnClickListener(this);

        Button t_center = (Button) findViewById(R.id.t_center);
        t_center.setVisibility(View.VISIBLE);
        t_center.setText(ResourceUtils.getStrResource(this, R.string.my_card_bag));
        
        t_right = (Button) findViewById(R.id.t_right);
        t_right.setBackgroundResource(R.drawable.title_ok_c);
        t_right.setOnClickListener(this);
        // Seeds tempList from cardList before the adapter is built, so the first screen lists
        // every card. Later reloads replace tempList's contents but leave cardList alone.
        bankList = new ArrayList<String>();
        tempList.addAll(cardList);

        // 2. 背景Frame
        frame_ll = (LinearLayout) findViewById(R.id.frame_ll);
        // 2.1 全部
        all_btn = (LinearLayout) findViewById(R.id.all_btn);
        second_btn = (LinearLayout) findViewById(R.id.second_btn);
        order_btn = (LinearLayout) findViewById(R.id.order_btn);
        tv_all_type = (TextView) findViewById(R.id.tv_all_type);
        tv_all_bank = (TextView) findViewById(R.id.tv_all_bank);
        tv_new_add = (TextView) findViewById(R.id.tv_new_add);
        iv_one = (ImageView) findViewById(R.id.iv_one);
        iv_two = (ImageView) findViewById(R.id.iv_two);
        iv_three = (ImageView) findViewById(R.id.iv_three);

        // 6. 列表
        search_lv = (DragSortListView) findViewById(R.id.dslv);
        // onDrop, onRemove and ssProfile are set in field initializers, which run when the
        // activity object is constructed, so they are already non-null when onCreate reaches this
        // point.
        search_lv.setDropListener(onDrop);
        search_lv.setRemoveListener(onRemove);
        search_lv.setDragScrollProfile(ssProfile);

        dialog_rl = (RelativeLayout) findViewById(R.id.dialog_rl);
        // Taps on the translucent area reach onClick, which closes the drop-down and resets all
        // three headers.
        dialog_rl.setBackgroundColor(getResources().getColor(R.color.transColor));
        dialog_rl.setOnClickListener(this);
        dialog_rl.setGravity(Gravity.TOP);

        listview = (ListView) findViewById(R.id.listview);

        // The adapter is given tempList itself, so the factory methods' clear and addAll followed
        // by notifyDataSetChanged is enough to refresh the list.
        adapter = new SearchListAdapter(this, tempList);
        search_lv.setAdapter(adapter);

        showAnim.setDuration(duration);
        hiddenAnim.setDuration(duration);
    }

    /**
     * Wires the header buttons to onClick and adds the touch, item-click and long-click handling
     * for the card list.
     */
    private void setListener() {
        frame_ll.setOnClickListener(this);
        all_btn.setOnClickListener(this);
        second_btn.setOnClickListener(this);
        order_btn.setOnClickListener(this);


        // Returns false, so the touch still goes on to the click handling of frame_ll.
        frame_ll.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    df = animFlag;
                } else if (df && event.getAction() == MotionEvent.ACTION_UP) {
                    animFlag = false;
                    adapter.setFlag(0);
                    adapter.notifyDataSetChanged();
                }
                return false;
            }
        });

        // The position indexes tempList directly because the adapter is built on that list. A card
        // whose c_new_card is 0 is marked in the database before the activity finishes with result
        // 119 and the card's c_num as "index".
        search_lv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!animFlag) {
                    if (tempList.get(position).getC_new_card() == 0) {
                        dbHelper.updateNewCardState(tempList.get(position).getC_uuid());
                    }
                    Intent intent = new Intent();
                    intent.putExtra("index", tempList.get(position).getC_num());
                    SearchActivity.this.setResult(119, intent);
                    SearchActivity.this.finish();
                }
            }
        });

        // Returning false leaves the press unconsumed, so the item-click listener may also fire on
        // release. animFlag is already true by then, so that click is ignored.
        search_lv.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                animFlag = true;
                adapter.setFlag(IV_DELETE);
                notifyDataSetChanged();
                return false;
            }
        });
    }

    /**
     * Marks only the in-memory card as no longer new by setting c_new_card to 1.
     */
    protected void updateCard(Card card) {
        card.setC_new_card(1);
        new Thread() {
            @Override
            public void run() {
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Case 4 resets all three headers, since a tap outside does not say which one was
            // open.
            case R.id.dialog_rl:
                hiddenDialog(4);
                break;
            case R.id.all_btn:
                // If the panel is visible and was opened by this button, the tap closes it.
                // Otherwise the tap opens it or switches it to this button's rows. The adapter and
                // listener below are replaced in both cases.
                if (dialog_rl.getVisibility() == View.VISIBLE) {
                    if(flag_select_int == 1){
                        hiddenDialog(1);
                    }else{
                        showDialogData(1);
                    }
                } else {
                    showDialogData(1);
                }
                listview.setAdapter(new ShowWindowNewAdapter(SearchActivity.this, cardTypeList));
                // The helper call resizes the list to its rows after each adapter change, so the
                // option list fits its content.
                Ka360Helper.setListViewHeightBasedOnChildren(listview);
                listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Row 0 always reloads all cards with type 2. Rows 1 and 2 reload only
                        // when type actually changes, so picking the current type again leaves the
                        // list as it is. Every row resets the bank and sort labels and sets the
                        // adapter flag to 0.
                        switch (position) {
                            case 0:
                                tv_all_type.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.all_card));
                                tv_new_add.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.approve_sort));
                                tv_all_bank.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.all_bank));
                                adapter.setFlag(0);
                                type = 2;
                                dataCardFactory(type, 17);
                                break;
                            case 1:
                                tv_all_type.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.account_xyk_tv));
                                tv_all_bank.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.all_bank));
                                tv_new_add.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.approve_sort));
                                adapter.setFlag(0);
                                if (type != 1) {
                                    type = 1;
                                    dataCardFactory(type, 17);
                                }
                                break;
                            case 2:
                                tv_all_type.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.account_jjk));
                                tv_new_add.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.approve_sort));
                                tv_all_bank.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.all_bank));
                                adapter.setFlag(0);
                                if (type != 0) {
                                    type = 0;
                                    dataCardFactory(type, 17);
                                }
                                break;
                            default:
                                break;
                        }
                        hiddenDialog(1);
                    }
                });
                break;
            case R.id.second_btn:
                // Same open, close and switch toggle as the type button, driven by flag_select_int
                // equal to 2.
                if (dialog_rl.getVisibility() == View.VISIBLE) {
                    if(flag_select_int == 2){
                        hiddenDialog(2);
                    }else{
                        showDialogData(2);
                    }
                } else {
                    showDialogData(2);
                }
                // The bank list is rebuilt from the database on every tap. It has a first row
                // holding the all-bank label, followed by the banks returned by
                // queryCardBagBankInfo.
                List<BankInfo> ba = new ArrayList<BankInfo>();
                ba.add(new BankInfo(ResourceUtils.getStrResource(getApplicationContext(), R.string.all_bank)));
                ba.addAll(dbHelper.queryCardBagBankInfo());
                listview.setAdapter(new ShowWindowNewAdapter(SearchActivity.this, ba));
                Ka360Helper.setListViewHeightBasedOnChildren(listview);
                listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // A bank whose name equals the all-bank label selects the all-banks query
                        // with bankId -1. Any other row passes its own bank id. The current type
                        // is kept, so the bank filter combines with the chosen card type.
                        ListView lv = (ListView) parent;
                        BankInfo bankStr = (BankInfo) lv.getItemAtPosition(position);
                        int bankId = bankStr.getBank_id();
                        String strBank = bankStr.getBank_name();
                        tv_all_bank.setText(strBank);
                        tv_new_add.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.approve_sort));
                        adapter.setFlag(0);
                        if (ResourceUtils.getStrResource(getApplicationContext(), R.string.all_bank).equals(strBank)) {
                            dataBankFactory(type, ALL_BANK_ID, -1);
                        } else {
                            dataBankFactory(type, ALONE_BANK_ID, bankId);
                        }
                        orderTag = 0;
                        hiddenDialog(2);
                    }
                });
                break;
            case R.id.order_btn:
                // Same open, close and switch toggle as the other headers, driven by
                // flag_select_int equal to 3.
                if (dialog_rl.getVisibility() == View.VISIBLE) {
                    if(flag_select_int == 3){
                        hiddenDialog(3);
                    }else{
                        showDialogData(3);
                    }
                } else {
                    showDialogData(3);
                }
                // Type 0 gets the two-row option list (approve sort and hand sort). Any other type
                // gets the four-row list, which adds the free-day and repay-day rows.
                if (type == 0) {
                    listview.setAdapter(new ShowWindowNewAdapter(SearchActivity.this, cardSortListJJK));
                    Ka360Helper.setListViewHeightBasedOnChildren(listview);
                } else {
                    listview.setAdapter(new ShowWindowNewAdapter(SearchActivity.this, cardSortListXYK));
                    Ka360Helper.setListViewHeightBasedOnChildren(listview);
                }
                listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // For type 0, row 0 reloads in automatic order. Any other row switches to
                        // hand sort, which resets the type and bank labels and sets adapter flag
                        // 3210.
                        if (type == 0) {
                            if (position == 0) {
                                adapter.setFlag(0);

                               tv_new_add.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.approve_sort));
                                dataSortFactory(type, position);
                            } else {
                                tv_new_add.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.hand_sort));
                                tv_all_type.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.all_card));
                                tv_all_bank.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.all_bank));
                                adapter.setFlag(3210);
                                dataSortFactory(type, position);
                            }
                        } else if (type == 1) {
                            switch (position) {
                                case 0:
                                    tv_new_add.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.approve_sort));
                                    adapter.setFlag(0);
                                    dataSortFactory(type, position);
                                    break;
                                case 1:
                                    tv_new_add.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.free_day));
                                    adapter.setFlag(FREE_DAY);
                                    tv_all_type.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.account_xyk_tv));
                                    dataSortFactory(type, position);
                                    break;
                                case 2:
                                    tv_new_add.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.search_huankuan_day));
                                    adapter.setFlag(REPAY_DAY);
                                    tv_all_type.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.account_xyk_tv));
                                    dataSortFactory(type, position);
                                    break;
                                case 3:
                                    tv_new_add.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.hand_sort));
                                    tv_all_type.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.all_card));
                                    tv_all_bank.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.all_bank));
                                    adapter.setFlag(3210);
                                    dataSortFactory(type, position);
                                    break;
                                default:
                                    break;
                            }
                            orderTag = position;
                        } else {
                            switch (position) {
                                case 0:
                                    tv_new_add.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.approve_sort));

                                    adapter.setFlag(0);
                                    dataSortFactory(type, position);
                                    break;
                                case 1:
                                    tv_new_add.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.free_day));
                                    adapter.setFlag(FREE_DAY);
                                    tv_all_type.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.account_xyk_tv));
                                    type = 1;
                                    dataSortFactory(type, position);
                                    break;
                                case 2:
                                    tv_new_add.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.search_huankuan_day));
                                    adapter.setFlag(REPAY_DAY);
                                    tv_all_type.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.account_xyk_tv));
                                    type = 1;
                                    dataSortFactory(type, position);
                                    break;
                                case 3:
                                    tv_new_add.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.hand_sort));
                                    tv_all_type.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.all_card));
                                    tv_all_bank.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.all_bank));
                                    adapter.setFlag(3210);
                                    dataSortFactory(type, position);
                                    break;
                                default:
                                    break;
                            }
                            orderTag = position;
                        }
                        hiddenDialog(3);
                    }
                });
                break;
            // Mirrors the back-key path in dispatchKeyEvent. When cards exist, the first press
            // leaves delete mode, the next closes the drop-down, and only after that does the
            // activity finish. Result 119 is set only when the adapter reports a deletion.
            case R.id.t_left:
                if (cardList != null && cardList.size() > 0) {
                    if (animFlag) {
                        animFlag = false;
                        adapter.setFlag(0);
                        adapter.notifyDataSetChanged();
                    } else if (flag) {
                        hiddenDialog(4);
                    } else {
                        if (adapter != null && adapter.isDelete()) {
                            setResult(119);
                        }
                        SearchActivity.this.finish();
                        overridePendingTransition(R.anim.tran_pre_in, R.anim.scale_card_bag_out);
                    }
                } else {
                    if (adapter != null && adapter.isDelete()) {
                        setResult(119);
                    }
                    SearchActivity.this.finish();
                    overridePendingTransition(R.anim.tran_pre_in, R.anim.scale_card_bag_out);
                }
            break;
            // The order is written to the database only if a drop happened. The call to
            // dataCardFactory(2, 17) then reloads all cards and hides this button again.
            case R.id.t_right:
                if(flag_hand_sort) {
                    dbHelper.updateCardOrder(adapter.getList());
                }
                adapter.setFlag(-1);
                dataCardFactory(2, 17);
            break;
        }
    }

    /**
     * Moves the dragged card by removing it and reinserting it at the target index. For example, a
     * drop from 0 to 2 on A, B, C, D removes A to give B, C, D, then inserts it at index 2 to give
     * B, C, A, D.
     */
    private DropListener onDrop = new DropListener() {
        @Override
        public void drop(int from, int to) {
            Card item = adapter.getItem(from);

            adapter.notifyDataSetChanged();
            adapter.remove(item);
            adapter.insert(item, to);
            flag_hand_sort = true;
        }
    };

    /**
     * Removes the card at the given index through the adapter.
     */
    private RemoveListener onRemove = new RemoveListener() {
        @Override
        public void remove(int which) {
            adapter.remove(adapter.getItem(which));
        }
    };

    /**
     * Speed rises linearly as 10 × w while w is at most 0.8, so w = 0.5 gives 5. Above 0.8 it
     * jumps to the item count divided by 0.001, so 20 cards give 20000.
     */
    private DragScrollProfile ssProfile = new DragScrollProfile() {
        @Override
        public float getSpeed(float w, long t) {

            if (w > 0.8f) {
                // Traverse all views in a millisecond
                return ((float) adapter.getCount()) / 0.001f;
            } else {
                return 10.0f * w;
            }
        }
    };

    @Override
    protected void onDestroy() {
        if (observer != null) {
            getContentResolver().unregisterContentObserver(observer);
        }
        super.onDestroy();
    }

    /**
     * Records which button opened the panel, marks it open, shows it and plays the slide-down. The
     * chosen header gets the up arrow and the sharese text colour, and the other two are reset.
     */
    private void showDialogData(int itemType) {
        flag_select_int = itemType;
        flag = true;
        dialog_rl.setVisibility(View.VISIBLE);
        listview.startAnimation(showAnim);
        switch (itemType) {
            case 1:
                iv_one.setImageResource(R.drawable.title_curr_up_kb);
                iv_two.setImageResource(R.drawable.title_curr_kb);
                iv_three.setImageResource(R.drawable.title_curr_kb);
                tv_all_type.setTextColor(getResources().getColor(R.color.sharese));
                tv_all_bank.setTextColor(getResources().getColor(R.color.word_color));
                tv_new_add.setTextColor(getResources().getColor(R.color.word_color));
                break;
            case 2:
                iv_two.setImageResource(R.drawable.title_curr_up_kb);
                iv_one.setImageResource(R.drawable.title_curr_kb);
                iv_three.setImageResource(R.drawable.title_curr_kb);
                tv_all_type.setTextColor(getResources().getColor(R.color.word_color));
                tv_all_bank.setTextColor(getResources().getColor(R.color.sharese));
                tv_new_add.setTextColor(getResources().getColor(R.color.word_color));
                break;
            case 3:
                iv_three.setImageResource(R.drawable.title_curr_up_kb);
                iv_one.setImageResource(R.drawable.title_curr_kb);
                iv_two.setImageResource(R.drawable.title_curr_kb);
                tv_all_type.setTextColor(getResources().getColor(R.color.word_color));
                tv_all_bank.setTextColor(getResources().getColor(R.color.word_color));
                tv_new_add.setTextColor(getResources().getColor(R.color.sharese));


                break;
        }
    }

    /**
     * flag is cleared at once, but dialog_rl stays visible for duration milliseconds so the
     * slide-up can be seen. A header tap inside that window still finds the panel visible. Cases 1
     * to 3 reset only that header, and case 4 resets all three.
     */
    private void hiddenDialog(int itemType) {
        flag = false;
        listview.startAnimation(hiddenAnim);
        switch (itemType) {
            case 1:
                iv_one.setImageResource(R.drawable.title_curr_kb);
                tv_all_type.setTextColor(getResources().getColor(R.color.word_color));
                break;
            case 2:
                iv_two.setImageResource(R.drawable.title_curr_kb);
                tv_all_bank.setTextColor(getResources().getColor(R.color.word_color));
                break;
            case 3:
                iv_three.setImageResource(R.drawable.title_curr_kb);
                tv_new_add.setTextColor(getResources().getColor(R.color.word_color));
                break;
            case 4:
                iv_one.setImageResource(R.drawable.title_curr_kb);
                iv_two.setImageResource(R.drawable.title_curr_kb);
                iv_three.setImageResource(R.drawable.title_curr_kb);
                tv_all_type.setTextColor(getResources().getColor(R.color.word_color));
                tv_all_bank.setTextColor(getResources().getColor(R.color.word_color));
                tv_new_add.setTextColor(getResources().getColor(R.color.word_color));
                break;
        }

        mhHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog_rl.setVisibility(View.GONE);
            }
        }, duration);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (cardList != null && cardList.size() > 0) {
                if (animFlag) {
                    animFlag = false;
                    adapter.setFlag(0);
                    adapter.notifyDataSetChanged();
                    return handled;
                } else if (flag) {
                    hiddenDialog(4);
                    return handled;
                } else {
                    if (adapter != null && adapter.isDelete()) {
                        setResult(119);
                    }
                    SearchActivity.this.finish();
                    overridePendingTransition(R.anim.tran_pre_in, R.anim.scale_card_bag_out);
                }
            } else {
                if (adapter != null && adapter.isDelete()) {
                    setResult(119);
                }
                SearchActivity.this.finish();
                overridePendingTransition(R.anim.tran_pre_in, R.anim.scale_card_bag_out);
            }
        }
        handled = super.dispatchKeyEvent(event);
        return handled;
    }

    /**
     * Computes each card's days from today to its next repayment and returns the difference, so
     * cards due sooner sort first. For the fixed-days repay type that matches the literal below,
     * the repay count is added to the days until this month's bill day, or next month's once that
     * day is not in the future. Otherwise repay is a day of the month, taken this month if still
     * ahead and next month if not. A tie returns 1 rather than 0.
     */
    private int compareToRepay(Card c1, Card c2) {
        String repayType1 = c1.getC_repaytype();
        String repayType2 = c2.getC_repaytype();
        int repay1 = StringUtils.parseInteger(c1.getC_repay(), 10);
        int repay2 = StringUtils.parseInteger(c2.getC_repay(), 10);
        int billday1 = StringUtils.parseInteger(c1.getC_billday(),10);
        int billday2 = StringUtils.parseInteger(c2.getC_billday(),10);
        Calendar calendar = Calendar.getInstance();
        int c_day = calendar.get(Calendar.DAY_OF_MONTH);
        int c_month = calendar.get(Calendar.MONTH);
        int c_year = calendar.get(Calendar.YEAR);
        int result1 = 0;
        int result2 = 0;
        // For example, today the 10th, bill day 5, repay 20 and a 30-day month: the days to this
        // month's 5th are not positive, so next month's 5th (25 days) is used, giving 20 + 25 =
        // 45.
        if("账单日后固定天数".equals(repayType1)){

            int r1 = DateUtils.daysofTwonew(new Date(c_year, c_month, c_day),
                    new Date(c_year, c_month, billday1));
            if(r1 >0){
                result1 = repay1+r1;
            }else{
                result1 = repay1+DateUtils.daysofTwonew(new Date(c_year, c_month, c_day),
                        new Date(c_year, c_month+1, billday1));
            }
        }else{
            int r1 = DateUtils.daysofTwonew(new Date(c_year, c_month, c_day),
                    new Date(c_year, c_month, repay1));
            if(r1 > 0){
                result1 = r1;
            }else{
                result1 = DateUtils.daysofTwonew(new Date(c_year, c_month, c_day),
                        new Date(c_year, c_month+1, repay1));
            }
        }


        if("账单日后固定天数".equals(repayType2)){

            int r1 = DateUtils.daysofTwonew(new Date(c_year, c_month, c_day),
                    new Date(c_year, c_month, billday2));
            if(r1 >0){
                result2 = repay2+r1;
            }else{
                result2 = repay2+DateUtils.daysofTwonew(new Date(c_year, c_month, c_day),
                        new Date(c_year, c_month+1, billday2));
            }
        }else{
            int r1 = DateUtils.daysofTwonew(new Date(c_year, c_month, c_day),
                    new Date(c_year, c_month, repay2));
            if(r1 > 0){
                result2 = r1;
            }else{
                result2 = DateUtils.daysofTwonew(new Date(c_year, c_month, c_day),
                        new Date(c_year, c_month+1, repay2));
            }
        }

        // A card due in 5 days against one due in 45 yields 5 - 45 = -40, so the sooner card sorts
        // first.
        int result = result1 - result2;
        if (result == 0) {
            result = 1;
        }

        return result;
    }

    /**
     * Computes, for each card, the days from today to the repayment that a purchase made today
     * would fall under, and returns result2 - result1, so cards with more days sort first. Ties
     * return 1. The existing comment lines below describe the cases.
     */
    private int compareTo(Card c1, Card c2) {
        int b1 = StringUtils.parseInteger(c1.getC_billday(), 10);
        int b2 = StringUtils.parseInteger(c2.getC_billday(), 10);
        Calendar calendar = Calendar.getInstance();
        int c_day = calendar.get(Calendar.DAY_OF_MONTH);
        int c_month = calendar.get(Calendar.MONTH);
        int c_year = calendar.get(Calendar.YEAR);
        int date1 = DateUtils.daysofTwonew(new Date(c_year, c_month, c_day), new Date(c_year, c_month,
                b1));
        int date2 = DateUtils.daysofTwonew(new Date(c_year, c_month, c_day), new Date(c_year, c_month,
                b2));

        // date1<0 本账单日已经过了；repay1<billday1&&本账单日已经过了：下期还款日-今天=贷记卡标清天数
        // 上述条件都不满足：本月还款日-今天=贷记卡标清天数

        int result1 = 0;
        int result2 = 0;
        int repay1 = 0;
        int repay2 = 0;
        // When the bill day has passed (date1 < 0), the current cycle ends at next month's bill
        // day. Fixed-type cards add the repay count to that date. Otherwise the repay day lands
        // one month out if it falls after the bill day, and two months out if not. If today is the
        // bill day, date1 is 0 and the not-passed branch applies.
        if (date1 < 0) {
            if ("账单日后固定天数".equals(c1.getC_repaytype())) {
                repay1 = StringUtils.parseInteger(c1.getC_repay(), 0);
                Date time1 = new Date(c_year, c_month, c_day);
                Date time2 = new Date(c_year, c_month, b1);
                time2.setMonth(time2.getMonth() + 1);
                result1 = DateUtils.daysofTwonew(time1, time2) + repay1;
            } else {
                repay1 = StringUtils.parseInteger(c1.getC_repay(), 0);
                // For example, bill day 5, repay day 25 and today the 10th: the bill day has
                // passed, and 25 comes after 5, so next month's 25th is used, which is 45 days in
                // a 30-day month.
                int bankBillTemp = DateUtils.daysofTwonew(new Date(c_year, c_month, b1), new Date(c_year, c_month, repay1));
                if (bankBillTemp > 0){// 本月的还款日大于账单日
                    Date time1 = new Date(c_year, c_month, c_day);
                    Date time2 = new Date(c_year, c_month, repay1);
                    time2.setMonth(time2.getMonth() + 1);
                    result1 = DateUtils.daysofTwonew(time1, time2);
                }else{
                    Date time1 = new Date(c_year, c_month, c_day);
                    Date time2 = new Date(c_year, c_month, repay1);
                    time2.setMonth(time2.getMonth() + 2);
                    result1 = DateUtils.daysofTwonew(time1, time2);
                }
            }
        } else {
            // The bill day is today or later, so this month's bill day closes the cycle. The repay
            // date is this month's repay day when it falls after the bill day, and next month's
            // when it does not.
            if ("账单日后固定天数".equals(c1.getC_repaytype())) {
                repay1 = StringUtils.parseInteger(c1.getC_repay(), 0);
                Date time1 = new Date(c_year, c_month, c_day);
                Date time2 = new Date(c_year, c_month, b1);

                result1 = DateUtils.daysofTwonew(time1, time2) + repay1;
            } else {
                repay1 = StringUtils.parseInteger(c1.getC_repay(), 0);
                int bankBillTemp = DateUtils.daysofTwonew(new Date(c_year, c_month, b1), new Date(c_year, c_month, repay1));
                if (bankBillTemp > 0){// 本月的还款日大于账单日
                    Date time1 = new Date(c_year, c_month, c_day);
                    Date time2 = new Date(c_year, c_month, repay1);

                    result1 = DateUtils.daysofTwonew(time1, time2);
                }else{
                    Date time1 = new Date(c_year, c_month, c_day);
                    Date time2 = new Date(c_year, c_month, repay1);
                    time2.setMonth(time2.getMonth() +1);
                    result1 = DateUtils.daysofTwonew(time1, time2);
                }
            }
        }

        // Same case analysis as for c1, applied to c2's bill day, repay day and repay type.
        if (date2 < 0) {
            if ("账单日后固定天数".equals(c2.getC_repaytype())) {
                repay2 = StringUtils.parseInteger(c2.getC_repay(), 0);
                Date time1 = new Date(c_year, c_month, c_day);
                Date time2 = new Date(c_year, c_month, b2);
                time2.setMonth(time2.getMonth() + 1);
                result2 = DateUtils.daysofTwonew(time1, time2) + repay2;
            } else {
                repay2 = StringUtils.parseInteger(c2.getC_repay(), 0);
                int bankBillTemp2 = DateUtils.daysofTwonew(new Date(c_year, c_month, b2), new Date(c_year, c_month, repay2));
                if (bankBillTemp2 > 0){// 本月的还款日大于账单日
                    Date time1 = new Date(c_year, c_month, c_day);
                    Date time2 = new Date(c_year, c_month, repay2);
                    time2.setMonth(time2.getMonth() + 1);
                    result2 = DateUtils.daysofTwonew(time1, time2);
                }else{
                    Date time1 = new Date(c_year, c_month, c_day);
                    Date time2 = new Date(c_year, c_month, repay2);
                    time2.setMonth(time2.getMonth() + 2);
                    result2 = DateUtils.daysofTwonew(time1, time2);
                }
            }
        } else {
            if ("账单日后固定天数".equals(c2.getC_repaytype())) {
                repay2 = StringUtils.parseInteger(c2.getC_repay(), 0);
                Date time1 = new Date(c_year, c_month, c_day);
                Date time2 = new Date(c_year, c_month, b2);

                result2 = DateUtils.daysofTwonew(time1, time2) + repay2;
            } else {
                repay2 = StringUtils.parseInteger(c2.getC_repay(), 0);
                int bankBillTemp = DateUtils.daysofTwonew(new Date(c_year, c_month, b2), new Date(c_year, c_month, repay2));
                if (bankBillTemp > 0){// 本月的还款日大于账单日
                    Date time1 = new Date(c_year, c_month, c_day);
                    Date time2 = new Date(c_year, c_month, repay2);

                    result2 = DateUtils.daysofTwonew(time1, time2);
                }else{
                    Date time1 = new Date(c_year, c_month, c_day);
                    Date time2 = new Date(c_year, c_month, repay2);
                    time2.setMonth(time2.getMonth() +1);
                    result2 = DateUtils.daysofTwonew(time1, time2);
                }
            }
        }

        // Reversed compared with compareToRepay: a card with 45 days against one with 20 gives 20
        // - 45 = -25, so the 45-day card comes first.
        int result = result2 - result1;
        if (result == 0) {
            result = 1;
        }

        return result;
    }

    /**
     * Wraps adapter.notifyDataSetChanged for the handlers and the factory methods.
     */
    private void notifyDataSetChanged() {

        adapter.notifyDataSetChanged();
    }

    /**
     * The Handler created in onCreate runs onChange on the activity's thread. Only cardList is
     * reloaded, so tempList and the visible list keep their contents until a factory method next
     * refills them.
     */
    private class MyContentObserver extends ContentObserver {

        public MyContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (dbHelper != null) {
                cardList = dbHelper.queryCardBagList(-1, -1, -1);
            }

        }
    }

    /**
     * Row order here must match the position cases in onClick. For example, row 1 of
     * cardSortListXYK is the free-day row that maps to FREE_DAY.
     */
    private void initListShowDialog() {
        cardTypeList = new ArrayList<>();
        cardTypeList.add(new BankInfo(ResourceUtils.getStrResource(getApplicationContext(), R.string.all_card)));
        cardTypeList.add(new BankInfo(ResourceUtils.getStrResource(getApplicationContext(), R.string.account_xyk_tv)));
        cardTypeList.add(new BankInfo(ResourceUtils.getStrResource(getApplicationContext(), R.string.account_jjk)));

        cardSortListJJK = new ArrayList<>();
        cardSortListJJK.add(new BankInfo(ResourceUtils.getStrResource(getApplicationContext(), R.string.approve_sort)));
        cardSortListJJK.add(new BankInfo(ResourceUtils.getStrResource(getApplicationContext(), R.string.hand_sort)));

        cardSortListXYK = new ArrayList<>();
        cardSortListXYK.add(new BankInfo(ResourceUtils.getStrResource(getApplicationContext(), R.string.approve_sort)));
        cardSortListXYK.add(new BankInfo(ResourceUtils.getStrResource(getApplicationContext(), R.string.free_day)));
        cardSortListXYK.add(new BankInfo(ResourceUtils.getStrResource(getApplicationContext(), R.string.search_huankuan_day)));
        cardSortListXYK.add(new BankInfo(ResourceUtils.getStrResource(getApplicationContext(), R.string.hand_sort)));
    }

    /**
     * Leaves hand-sort mode by hiding t_right, loads cards for type 0 or 1 (or all cards for any
     * other value), then refills tempList in place. When nothing matches, a toast is shown, and
     * the adapter is notified in both cases so an empty result clears the list.
     */
    private void dataCardFactory(int type, int order) {
        t_right.setVisibility(View.GONE);
        List<Card> cList = new ArrayList<>();
        switch (type) {
            case 0:
                cList = dbHelper.queryCardBagList(0, -1, -1);
                break;
            case 1:
                cList = dbHelper.queryCardBagList(1, -1, -1);
                break;
            default:
                cList = dbHelper.queryCardBagList(-1, -1, -1);
                break;
        }
        tempList.clear();
        tempList.addAll(cList);
        if (tempList.size() > 0) {
            notifyDataSetChanged();
        } else {
            Ka360Toast.toast(getApplicationContext(), ResourceUtils.getStrResource(getApplicationContext(), R.string.no_search_card));
            notifyDataSetChanged();
        }
    }

    /**
     * bankId is -1 for the all-banks row. A type other than 0 or 1 is passed as -1, so the query
     * covers every card type. The rest follows dataCardFactory: tempList is refilled in place, a
     * toast is shown when it is empty, and the adapter is notified.
     */
    private void dataBankFactory(int type, int order, int bankId) {
        t_right.setVisibility(View.GONE);
        List<Card> cList = new ArrayList<>();
        switch (type) {
            case 0:
                if (order == ALL_BANK_ID) {
                    cList = dbHelper.queryCardBagList(type, bankId, -1);
                } else {
                    cList = dbHelper.queryCardBagList(type, bankId, -1);
                }
                break;
            case 1:
                if (order == ALL_BANK_ID) {
                    cList = dbHelper.queryCardBagList(type, bankId, -1);
                } else {
                    cList = dbHelper.queryCardBagList(type, bankId, -1);
                }
                break;
            default:
                if (order == ALL_BANK_ID) {
                    cList = dbHelper.queryCardBagList(-1, bankId, -1);
                } else {
                    cList = dbHelper.queryCardBagList(-1, bankId, -1);
                }
                break;
        }
        tempList.clear();
        tempList.addAll(cList);
        if (tempList.size() > 0) {
            notifyDataSetChanged();
        } else {
            Ka360Toast.toast(getApplicationContext(), ResourceUtils.getStrResource(getApplicationContext(), R.string.no_search_card));
            notifyDataSetChanged();
        }
    }

    /**
     * The outer switch uses the type parameter and the inner switch the chosen row index.
     * this.type writes the field that the parameter shadows, so hand sort leaves the activity in
     * all-card mode (type 2) with t_right visible for saving.
     */
    private void dataSortFactory(int type, int order) {
        t_right.setVisibility(View.GONE);
        List<Card> cList = new ArrayList<>();
        switch (type) {
            case 0:
                switch (order) {
                    case 0:
                        if (type == 0 || type == 1) {
                            cList = dbHelper.queryCardBagList(type, -1, -1);
                        } else {
                            cList = dbHelper.queryCardBagList(-1, -1, -1);
                        }
                        break;
                    default:
                        t_right.setVisibility(View.VISIBLE);
                        this.type = 2;
                        cList = dbHelper.queryCardBagList(-1, -1, -1);
                        break;
                }
                break;
            case 1:
                switch (order) {
                    case 0:
                        if (type == 0 || type == 1) {
                            cList = dbHelper.queryCardBagList(type, -1, -1);
                        } else {
                            cList = dbHelper.queryCardBagList(-1, -1, -1);
                        }
                        break;
                    case 1:
                        // Cards loaded with third argument 0 get their avoid value when bill day,
                        // repay and repay type are all non-empty, and are sorted by compareTo.
                        // Cards from the query with third argument 1 are then appended after them,
                        // left in query order.
                        cList = dbHelper.queryCardBagList(type, -1, 0);
                        for (Card card : cList) {
                            if (!TextUtils.isEmpty(card.getC_billday()) && !TextUtils.isEmpty(card.getC_repay()) && !TextUtils.isEmpty(card.getC_repaytype())) {
                                card.setAvoid(DateUtils.getAvoidDay(card));
                            }
                        }

                        Comparator<Card> comparator = new Comparator<Card>() {
                            @Override
                            public int compare(Card c1, Card c2) {
                                return compareTo(c1, c2);
                            }
                        };
                        Collections.sort(cList, comparator);
                        cList.addAll(dbHelper.queryCardBagList(type, -1, 1));
                        break;
                    case 2:
                        // Same pattern as row 1, but each card gets setRepayRockon and the sort
                        // uses compareToRepay. The cards from the second query again go unsorted
                        // at the end.
                        cList = dbHelper.queryCardBagList(type, -1, 0);
                        for (Card card : cList) {
                            if (!TextUtils.isEmpty(card.getC_billday()) && !TextUtils.isEmpty(card.getC_repay()) && !TextUtils.isEmpty(card.getC_repaytype())) {
                                card.setRepayRockon(DateUtils.getRepayDay(card));
                            }
                        }
                        Comparator<Card> comparator2 = new Comparator<Card>() {
                            @Override
                            public int compare(Card c1, Card c2) {
                                return compareToRepay(c1, c2);
                            }
                        };
                        Collections.sort(cList, comparator2);
                        cList.addAll(dbHelper.queryCardBagList(type, -1, 1));
                        break;
                    // Hand sort loads all cards regardless of type and shows t_right so the
                    // dragged order can be saved.
                    case 3:
                        cList = dbHelper.queryCardBagList(-1, -1, -1);
                        t_right.setVisibility(View.VISIBLE);
                        this.type = 2;
                        break;
                    default:
                        break;
                }
                break;
            default:
                // Reached when type is neither 0 nor 1. The onClick handler sets type to 1 before
                // rows 1 and 2, so from there only rows 0 and 3 arrive with the all-card type.
                switch (order) {
                    case 0:
                        if (type == 0 || type == 1) {
                            cList = dbHelper.queryCardBagList(type, -1, -1);
                        } else {
                            cList = dbHelper.queryCardBagList(-1, -1, -1);
                        }
                        break;
                    case 1:
                        cList = dbHelper.queryCardBagList(type, -1, 0);
                        for (Card card : cList) {
                            if (!TextUtils.isEmpty(card.getC_billday()) && !TextUtils.isEmpty(card.getC_repay()) && !TextUtils.isEmpty(card.getC_repaytype())) {
                                card.setAvoid(DateUtils.getAvoidDay(card));
                            }
                        }

                        Comparator<Card> comparator = new Comparator<Card>() {
                            @Override
                            public int compare(Card c1, Card c2) {
                                return compareTo(c1, c2);
                            }
                        };
                        Collections.sort(cList, comparator);
                        cList.addAll(dbHelper.queryCardBagList(type, -1, 1));

                        break;
                    case 2:
                        cList = dbHelper.queryCardBagList(type, -1, 0);
                        for (Card card : cList) {
                            if (!TextUtils.isEmpty(card.getC_billday()) && !TextUtils.isEmpty(card.getC_repay()) && !TextUtils.isEmpty(card.getC_repaytype())) {
                                card.setRepayRockon(DateUtils.getRepayDay(card));
                            }
                        }
                        Comparator<Card> comparator2 = new Comparator<Card>() {
                            @Override
                            public int compare(Card c1, Card c2) {
                                return compareToRepay(c1, c2);
                            }
                        };
                        Collections.sort(cList, comparator2);
                        cList.addAll(dbHelper.queryCardBagList(type, -1, 1));
                        break;
                    case 3:
                        cList = dbHelper.queryCardBagList(-1, -1, -1);
                        t_right.setVisibility(View.VISIBLE);
                        this.type = 2;
                        break;
                    default:
                        break;
                }
                break;
        }
        // Same refill, toast and notify sequence as the other factory methods, so the adapter
        // always sees the new contents of tempList.
        tempList.clear();
        tempList.addAll(cList);
        if (tempList.size() > 0) {
            notifyDataSetChanged();
        } else {
            Ka360Toast.toast(getApplicationContext(), ResourceUtils.getStrResource(getApplicationContext(), R.string.no_search_card));
            notifyDataSetChanged();
        }
    }
}

/*
 * Shows the user's bank cards in a pull-to-refresh list and opens a card's balance or detail
 * screen when it is picked. Each row gets the bank's name and logo, the card number, the owner, a
 * days-left count and a colour derived from the card number, and a long-pressed row can be deleted
 * through a confirm dialog. initViews first fills the list from the "cards" cache, then reloadData
 * merges cards from CardDatabase with the list from ApiClient.fetchCards, working on a pool thread
 * and applying results through runnables posted to the main thread. Ids stored under the
 * "WALLET_NEW_FLAG" cache key drive the new badge and are pruned when a card is opened.
 * onRefreshRequest can leave a PageLoadCallback that the end of reloadData runs on the matching
 * card.
 */
package cn.pelmevia.cardmanager.ui.wallet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.AppConstants;
import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.UserSession;
import cn.pelmevia.cardmanager.adapter.BaseListAdapter;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.model.BalanceBuff;
import cn.pelmevia.cardmanager.model.BankCard;
import cn.pelmevia.cardmanager.model.BankInfo2;
import cn.pelmevia.cardmanager.model.CardList;
import cn.pelmevia.cardmanager.db.CardDatabase;
import cn.pelmevia.cardmanager.ui.wallet.detail.CreditCardDetailActivity2;
import cn.pelmevia.cardmanager.ui.wallet.detail.DebitCardDetailActivity2;
import cn.pelmevia.cardmanager.util.CacheUtils;
import cn.pelmevia.cardmanager.utils.DateUtils;
import cn.pelmevia.cardmanager.utils.L;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.utils.StringUtils;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;
import cn.pelmevia.cardmanager.utils.RegexUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BankFragment extends PagerBaseFragment {
    /**
     * Passed to the adapter in initListView and never reassigned here, only cleared and refilled
     * in place. reloadData and initViews change it inside runnables posted to the main thread and
     * then call notifyDataSetChanged.
     */
    private ArrayList<BankCard> cards = new ArrayList();
    /**
     * Created in initListView; reloadData, onItemSelected and onItemLongPressed call it without a
     * null check, so they rely on initListView having run first.
     */
    private CardAdapter adapter = null;

    /**
     * Builds one row per card in one of two layouts and owns the delete confirmation dialog that a
     * selected row opens.
     */
    class CardAdapter extends BaseListAdapter<BankCard> {
        /**
         * Created on the first delete and reused after that; it is dismissed by its close button
         * or when the background delete finishes.
         */
        private AlertDialog deleteDialog;

        public CardAdapter(Context context, List<BankCard> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            final BankCard card = (BankCard) this.items.get(position);
            if (this.pendingIds == null || !this.pendingIds.contains(card.getId())) {
                int colorIndex;
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_searchlist, null);
                FrameLayout fl_root_card_item = (FrameLayout) view.findViewById(R.id.fl_root_card_item);
                TextView mMargin_cardname = (TextView) view.findViewById(R.id.tv_bankname_item_card);
                TextView tv_cardnum_item_card = (TextView) view.findViewById(R.id.tv_cardnum_item_card);
                ImageView imgView = (ImageView) view.findViewById(R.id.bank_iv);
                LinearLayout billday_ll = (LinearLayout) view.findViewById(R.id.billday_ll);
                LinearLayout repayday_ll = (LinearLayout) view.findViewById(R.id.repayday_ll);
                TextView mMargin_billday = (TextView) view.findViewById(R.id.billday_tv);
                TextView mMargin_repayday = (TextView) view.findViewById(R.id.repayday_tv);
                ImageView iv_new = (ImageView) view.findViewById(R.id.iv_new);
                LinearLayout bag_ll = (LinearLayout) view.findViewById(R.id.bag_ll);
                TextView username_tv = (TextView) view.findViewById(R.id.username_tv);
                TextView tv_card_type_bank = (TextView) view.findViewById(R.id.tv_card_type_bank);
                // The bank is looked up by bank id on every call. Its name titles the row and is
                // also captured for the delete dialog title.
                BankInfo2 bankInfo = CardDatabase.getInstance(this.context).getBankInfo(card.getBankId());
                String bankName = bankInfo.getName();
                mMargin_cardname.setText(bankName);
                // A positive count shows both the number and its suffix (visibility 0 is VISIBLE).
                // Zero or a negative value hides both (8 is GONE), so a card with 0 days shows no
                // countdown.
                if (card.getDaysLeft() > 0) {
                    TextView tv = (TextView) view.findViewById(R.id.tv_days_item_card);
                    tv.setText(String.valueOf(card.getDaysLeft()));
                    tv.setVisibility(0);
                    view.findViewById(R.id.tv_days_postfix_item_card).setVisibility(0);
                } else {
                    view.findViewById(R.id.tv_days_postfix_item_card).setVisibility(8);
                    view.findViewById(R.id.tv_days_item_card).setVisibility(8);
                }
                // The badge is reset to hidden on every bind and shown again only when the test
                // below passes.
                iv_new.setVisibility(8);
                // The "new" badge is shown only for flagged cards without a pending due date
                if (this.newFlags != null && this.newFlags.size() > 0
                        && (this.newFlags.contains(card.getUuid()) | this.newFlags.contains(card.getServerId()))
                        && card.getDaysLeft() < 1) {
                    // The flag list is matched against both the uuid and the server id, so an id
                    // stored under either one shows the badge.
                    iv_new.setVisibility(0);
                }
                tv_cardnum_item_card.setText(card.getCardNumber());
                // An empty owner name falls back to the know_nothing string, so the field is never
                // left blank.
                if (StringUtils.isNotEmpty(card.getOwnerName())) {
                    username_tv.setText(card.getOwnerName());
                } else {
                    username_tv.setText(ResourceUtils.getString(this.context, R.string.know_nothing));
                }
                // Copied into a final local so the delete click listener below can capture the
                // bank name.
                final String latestCardname = bankName;
                // Type 1 shows the bill and repay day rows and puts the tv_update string in place
                // of an empty day. Type 0 hides both rows. Any other type keeps whatever
                // visibility the layout declares.
                if (card.getType() == 1) {
                    repayday_ll.setVisibility(0);
                    billday_ll.setVisibility(0);
                    String repayday = card.getRepayDay();
                    mMargin_repayday.setText(TextUtils.isEmpty(repayday) ? ResourceUtils.getString(this.context, R.string.tv_update) : repayday);
                    String billday = card.getBillDay();
                    mMargin_billday.setText(TextUtils.isEmpty(billday) ? ResourceUtils.getString(this.context, R.string.tv_update) : billday);
                } else if (card.getType() == 0) {
                    repayday_ll.setVisibility(8);
                    billday_ll.setVisibility(8);
                }
                // The logo resource name is the bank code plus "_w". A result of 0, meaning no
                // match, falls back to b_zg.
                int drawableId = Ka360Helper.getDrawable(this.context, bankInfo.getCode() + "_w");
                if (drawableId != 0) {
                    imgView.setImageResource(drawableId);
                } else {
                    imgView.setImageResource(R.drawable.b_zg);
                }
                GradientDrawable drawable = new GradientDrawable();
                // A numeric number is parsed as an int. A parse failure leaves the index at 0, and
                // other numbers use the absolute hash. The index is reduced modulo
                // CARD_COLORS.length, so with 8 colours the number "13" gives 13 % 8 = 5.
                if (RegexUtils.isNumeric(card.getCardNumber())) {
                    colorIndex = 0;
                    try {
                        colorIndex = Integer.parseInt(card.getCardNumber());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } else {
                    colorIndex = Math.abs(card.getCardNumber().hashCode());
                }
                drawable.setColor(ResourceUtils.getColor(this.context, AppConstants.CARD_COLORS[colorIndex % AppConstants.CARD_COLORS.length]));
                // The eight radii are four x/y pairs in the order top-left, top-right,
                // bottom-right, bottom-left. Only the top corners are rounded by 8 dp, and the
                // bottom edge stays square.
                drawable.setCornerRadii(new float[]{Ka360Helper.dip2px(this.context, 8.0f), Ka360Helper.dip2px(this.context, 8.0f), Ka360Helper.dip2px(this.context, 8.0f), Ka360Helper.dip2px(this.context, 8.0f), 0.0f, 0.0f, 0.0f, 0.0f});
                bag_ll.setBackgroundDrawable(drawable);
                // This layer is raised above its siblings when the row is the selected one. The
                // type label below is tinted with the same colour, and its background must be a
                // GradientDrawable for that cast to succeed.
                final LinearLayout finalLl = (LinearLayout) view.findViewById(R.id.ll);
                ((GradientDrawable) tv_card_type_bank.getBackground()).setColor(ResourceUtils.getColor(this.context, AppConstants.CARD_COLORS[colorIndex % AppConstants.CARD_COLORS.length]));
                // Each of types 0 and 1 gets a one-character label; other types keep the layout's
                // text.
                if (card.getType() == 0) {
                    tv_card_type_bank.setText("借");
                } else if (card.getType() == 1) {
                    tv_card_type_bank.setText("信");
                }
                // Any value other than -1 means a long press is active. Every row then shows the
                // shade, and only the row at selectedIndex swaps bag_rl for the delete area and
                // gets the delete click.
                if (BankFragment.this.selectedIndex != -1) {
                    view.findViewById(R.id.shade_card_item).setVisibility(0);
                    if (position == BankFragment.this.selectedIndex) {
                        view.findViewById(R.id.rl_delete).setVisibility(0);
                        view.findViewById(R.id.bag_rl).setVisibility(8);
                        fl_root_card_item.bringChildToFront(finalLl);
                        ((ImageView) view.findViewById(R.id.iv_deleter_card)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The card is read at selectedIndex when clicked, not from this
                                // row's captured position. The check skips the dialog if the
                                // selection was cleared in the meantime.
                                if (BankFragment.this.selectedIndex >= 0) {
                                    showDeleteDialog((BankCard) CardAdapter.this.items.get(BankFragment.this.selectedIndex), latestCardname);
                                }
                                // Clears the selection whether or not the dialog opened, which
                                // removes the shade and restores the list background.
                                BankFragment.this.onItemLongPressed(-1);
                            }
                        });
                    }
                }
            } else {
                // Pending cards get a reduced row with no days, badge, type label or delete
                // overlay, so they cannot be long-press deleted from here.
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_wallet_virtual, null);
                ImageView imgView2 = (ImageView) view.findViewById(R.id.bank_iv);
                TextView mMargin_cardname2 = (TextView) view.findViewById(R.id.bankname_tv);
                TextView mMargin_cardnum_tv = (TextView) view.findViewById(R.id.cardunm_tv);
                LinearLayout bag_ll2 = (LinearLayout) view.findViewById(R.id.bag_ll);
                BankInfo2 bankInfo2 = CardDatabase.getInstance(this.context).getBankInfo(card.getBankId());
                mMargin_cardname2.setText(bankInfo2.getName());
                String cardNumber = card.getCardNumber();
                mMargin_cardnum_tv.setText(cardNumber);
                GradientDrawable drawable2 = new GradientDrawable();
                // This path parses the number with the same overflow guard used above. A numeric
                // card number larger than int takes the first colour while the row is being
                // drawn.
                drawable2.setColor(ResourceUtils.getColor(this.context, AppConstants.CARD_COLORS[(RegexUtils.isNumeric(cardNumber) ? parseColorIndex(cardNumber) : Math.abs(cardNumber.hashCode())) % AppConstants.CARD_COLORS.length]));
                drawable2.setCornerRadii(new float[]{Ka360Helper.dip2px(this.context, 8.0f), Ka360Helper.dip2px(this.context, 8.0f), Ka360Helper.dip2px(this.context, 8.0f), Ka360Helper.dip2px(this.context, 8.0f), 0.0f, 0.0f, 0.0f, 0.0f});
                bag_ll2.setBackgroundDrawable(drawable2);
                int drawableId2 = Ka360Helper.getDrawable(this.context, bankInfo2.getCode() + "_w");
                if (drawableId2 != 0) {
                    imgView2.setImageResource(drawableId2);
                } else {
                    imgView2.setImageResource(R.drawable.b_zg);
                }
            }
            return view;
        }

        /**
         * show() runs before setContentView because AlertDialog installs its own content the first
         * time it is shown, which would replace a layout set earlier. Since the layout is set
         * again on each call, the listeners below are attached again too, each capturing the
         * current card.
         */
        private void showDeleteDialog(BankCard card, String cardName) {
            if (this.deleteDialog == null) {
                this.deleteDialog = new AlertDialog.Builder(this.context).create();
            }
            this.deleteDialog.show();
            this.deleteDialog.setCanceledOnTouchOutside(false);
            Window window = this.deleteDialog.getWindow();
            window.setContentView(R.layout.dialog_for_delete_card);
            TextView tv_title_delete_card = (TextView) window.findViewById(R.id.tv_title_delete_card);
            TextView tv_sure_dialog = (TextView) window.findViewById(R.id.tv_sure_dialog);
            ImageView iv_close_delete_card = (ImageView) window.findViewById(R.id.iv_close_delete_card);
            // The title is built from the bank name and the card number.
            tv_title_delete_card.setText("删除" + cardName + "(" + card.getCardNumber() + ")" + "银行卡");
            tv_sure_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog stays open here; the delete task dismisses it when it finishes.
                    deleteCard(card);
                }
            });
            iv_close_delete_card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CardAdapter.this.deleteDialog.dismiss();
                }
            });
        }

        /**
         * Deletes the card on a pool thread. The no-argument Handler binds to the calling thread's
         * looper, which is the main thread when this is reached from the dialog click, so the
         * posted UI work runs there.
         */
        private void deleteCard(BankCard card) {
            final Handler mainHandler = new Handler();
            final BankCard bankCard = card;
            ThreadPoolUtils.execute(new Runnable() {
                // Set on the worker thread and read later by the posted runnable to decide whether
                // the success toast appears.
                private boolean deleted = false;

                @Override
                public void run() {
                    try {
                        boolean isLocalOnly = bankCard.isLocalOnly();
                        String serverId = bankCard.getServerId();
                        // A local-only card with a server id is handled locally first. If any
                        // database row has that server id, the visible list is emptied and
                        // redrawn, and the reload in the finally block fills it again.
                        if (isLocalOnly && StringUtils.isNotEmpty(serverId)) {
                            if (CardDatabase.getInstance(CardAdapter.this.context).countByServerId(serverId) > 0) {
                                BankFragment.this.cards.clear();
                                this.deleted = true;
                                final Handler handler = mainHandler;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        BankFragment.this.adapter.notifyDataSetChanged();
                                    }
                                });
                            }
                            // A card only stored locally has nothing to remove on the server
                            if (TextUtils.isEmpty(bankCard.getUuid())) {
                                // This return still passes through the finally block, so the
                                // dialog is dismissed and the list reloaded even though the server
                                // is not called.
                                return;
                            }
                        }
                        // All identifying fields are sent as strings. Only a result code of 0
                        // counts as success, and only then is the local row removed by uuid. Any
                        // other code leaves deleted as it was, so no toast appears unless the
                        // local branch set it.
                        if (ApiClient.removeCard(CardAdapter.this.context, String.valueOf(bankCard.getBankCode()), bankCard.getUuid(), bankCard.getCardNumber(), String.valueOf(bankCard.getBankId()), String.valueOf(bankCard.getType()), bankCard.getId()).getCode() == 0) {
                            this.deleted = true;
                            CardDatabase.getInstance(CardAdapter.this.context).removeByUuid(bankCard.getUuid());
                        }
                    } catch (Ka360Exception e) {
                        // A Ka360Exception from the server call is only logged; the finally block
                        // still dismisses the dialog and reloads.
                        e.printStackTrace();
                    } finally {
                        // UI work is posted to the main thread: dismiss the dialog, reload from
                        // the database and server, and show the toast only when something was
                        // deleted.
                        final Handler handler3 = mainHandler;
                        handler3.post(new Runnable() {
                            @Override
                            public void run() {
                                if (CardAdapter.this.deleteDialog != null) {
                                    CardAdapter.this.deleteDialog.dismiss();
                                }
                                BankFragment.this.reloadData();
                                if (deleted) {
                                    Ka360Toast.toast(CardAdapter.this.context, ResourceUtils.getString(CardAdapter.this.context, R.string.delete_success));
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void onItemSelected(int position) {
        BankCard bankCard = (BankCard) this.cards.get(position);
        String name = bankCard.getCardNumber();
        // The colour index rule matches the adapter's rule. An empty number gives index 0, and a
        // numeric number past int range also gives index 0.
        int index = StringUtils.isNotEmpty(name) ? RegexUtils.isNumeric(name) ? parseColorIndex(name) : Math.abs(name.hashCode()) : 0;
        bankCard.setColor(AppConstants.CARD_COLORS[index % AppConstants.CARD_COLORS.length]);
        if (this.pendingUuids == null || !this.pendingUuids.contains(bankCard.getId())) {
            List<String> newCards = (List<String>) CacheUtils.read(getActivity(), "WALLET_NEW_FLAG");
            if (newCards == null) {
                newCards = new ArrayList();
            }
            // isNew ends true if either the uuid or the server id was found and removed. For
            // example, with stored ids [s1] and a card with uuid u1 and server id s1, the first
            // test fails but removing s1 makes isNew true, so the adapter is redrawn without the
            // badge.
            boolean isNew = newCards.contains(bankCard.getUuid());
            if (isNew) {
                isNew = newCards.remove(bankCard.getUuid());
            }
            if (newCards.contains(bankCard.getServerId())) {
                isNew = newCards.remove(bankCard.getServerId());
            }
            if (isNew) {
                this.adapter.setNewFlags(newCards);
                this.adapter.notifyDataSetChanged();
            }
            // The list is saved even when nothing was removed, so an unchanged list is written
            // back too.
            CacheUtils.save(getActivity(), "WALLET_NEW_FLAG", newCards);
            Intent intent = new Intent(getActivity(), BalanceActivity2.class);
            intent.putExtra("accountType", 0);
            intent.putExtra("card", bankCard);
            getActivity().startActivity(intent);
            return;
        }
        Ka360Toast.toast(getActivity(), "正在获取数据，请耐心等待");
    }

    /**
     * Matches by card id through findAccountIndex. A null id, no match or a duplicate match (-1)
     * does nothing.
     */
    public void selectAccount(String accountId) {
        L.D("activity", "thissssss?accountId:" + accountId);
        if (accountId != null) {
            int index = findAccountIndex(accountId);
            L.D("activity", "thissssss?index::" + index);
            if (index != -1) {
                onItemSelected(index);
            }
        }
    }

    public void onRefreshRequest(String accountId) {
        // The literal "uuid" only starts a refresh, and only while the root view exists. It leaves
        // no callback behind.
        if ("uuid".equals(accountId)) {
            if (this.rootView != null) {
                this.pullToRefreshListView.setRefreshing();
            }
            return;
        }
        // Runs from the end of reloadData once a card's uuid or server id matches the callback's
        // sessionId.
        final PageLoadCallback callback = new PageLoadCallback(accountId) {
            @Override
            public void onAccountSelected(Serializable bean, int index) {
                // Cleared first so later reloads do not open the detail screen again.
                BankFragment.this.pendingCallback = null;
                if (bean instanceof BankCard) {
                    BankFragment.this.listView.setSelection(index);
                    BankCard card = (BankCard) bean;
                    // The colour here comes from the list position modulo the palette size, not
                    // from the card number.
                    card.setColor(AppConstants.CARD_COLORS[index % AppConstants.CARD_COLORS.length]);
                    Intent intent = new Intent();
                    intent.putExtra("balanceBuff", new BalanceBuff(card));
                    // Type 0 opens the debit detail screen and any other type opens the credit
                    // one, both receiving the card wrapped in a BalanceBuff.
                    if (card.getType() == 0) {
                        intent.setClass(BankFragment.this.getActivity(), DebitCardDetailActivity2.class);
                    } else {
                        intent.setClass(BankFragment.this.getActivity(), CreditCardDetailActivity2.class);
                    }
                    BankFragment.this.getActivity().startActivity(intent);
                }
            }
        };
        // After 1000 ms on the calling thread's looper, the callback is installed and a refresh
        // started. The refresh's reloadData then looks for the matching card. setRefreshing is
        // skipped while the list view is null.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BankFragment.this.pendingCallback = callback;
                if (BankFragment.this.pullToRefreshListView != null) {
                    BankFragment.this.pullToRefreshListView.setRefreshing();
                }
            }
        }, 1000);
    }

    @Override
    public void onItemLongPressed(int position) {
        setSelectedIndex(position);
        this.adapter.notifyDataSetChanged();
        if (this.selectedIndex == -1) {
            this.listView.setBackgroundColor(ResourceUtils.getColor(getActivity(), R.color.common_bg));
        } else {
            this.listView.setBackgroundColor(ResourceUtils.getColor(getActivity(), R.color.shade));
        }
    }

    @Override
    public void initListView() {
        this.adapter = new CardAdapter(getActivity(), this.cards);
        this.listView.setAdapter(this.adapter);
    }

    @Override
    public void reloadData() {
        final Handler mainHandler = new Handler();
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    CardDatabase cardDatabase = CardDatabase.getInstance(BankFragment.this.getActivity());
                    final List<BankCard> localCards = cardDatabase.getAllCards();
                    String userId = UserSession.getUserId(BankFragment.this.getActivity());
                    // Without a signed-in user only local cards are shown. The list is replaced and
                    // the badges refreshed together on the main thread.
                    if (TextUtils.isEmpty(userId)) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                List<String> newCards = BankFragment.this.getActivity() == null ? null : (List<String>) CacheUtils.read(BankFragment.this.getActivity(), "WALLET_NEW_FLAG");
                                if (newCards == null) {
                                    newCards = new ArrayList();
                                }
                                BankFragment.this.cards.clear();
                                BankFragment.this.cards.addAll(localCards);
                                BankFragment.this.adapter.setNewFlags(newCards);
                                BankFragment.this.adapter.notifyDataSetChanged();
                            }
                        });
                        return;
                    }
                    // Shows the local cards before the network call returns. Cards are matched
                    // with contains and indexOf, so BankCard.equals decides identity. A match only
                    // gets its server id and local-only flag updated; a new card is appended.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < localCards.size(); i++) {
                                BankCard localCard = (BankCard) localCards.get(i);
                                if (BankFragment.this.cards.contains(localCard)) {
                                    BankCard existingCard = (BankCard) BankFragment.this.cards.get(BankFragment.this.cards.indexOf(localCard));
                                    existingCard.setServerId(localCard.getServerId());
                                    existingCard.setLocalOnly(localCard.isLocalOnly());
                                } else {
                                    BankFragment.this.cards.add(localCard);
                                }
                            }
                            BankFragment.this.adapter.notifyDataSetChanged();
                        }
                    });
                    // Blocks the pool thread. A Ka360Exception skips the server merge and jumps to
                    // the catch, leaving the list from the first pass while the finally block
                    // still runs.
                    final CardList cardList = ApiClient.fetchCards(BankFragment.this.getActivity());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A non-zero result code keeps the current list unchanged.
                            if (cardList.getCode() == 0) {
                                // markNewCards compares against the list before it is replaced
                                // below, so it must run first. With an empty list, cards are
                                // marked new only when the "bank_add" switch is on; otherwise
                                // every unseen server card would count as new on a first load.
                                if (BankFragment.this.cards.size() == 0) {
                                    if (BankFragment.this.getActivity() != null && UserSession.isEnabled(BankFragment.this.getActivity(), "bank_add")) {
                                        markNewCards(cardList);
                                    }
                                } else {
                                    markNewCards(cardList);
                                }
                                // The server cards replace the list. Local cards with no server
                                // match are appended after them, and matched ones get their server
                                // id and local-only flag updated and written back with updateCard.
                                BankFragment.this.cards.clear();
                                BankFragment.this.cards.addAll(cardList.getCards());
                                BankFragment.this.adapter.setNewFlags(BankFragment.this.pendingUuids);
                                for (int i = 0; i < localCards.size(); i++) {
                                    BankCard localCard = (BankCard) localCards.get(i);
                                    if (BankFragment.this.cards.contains(localCard)) {
                                        BankCard existingCard = (BankCard) BankFragment.this.cards.get(BankFragment.this.cards.indexOf(localCard));
                                        existingCard.setServerId(localCard.getServerId());
                                        existingCard.setLocalOnly(localCard.isLocalOnly());
                                        cardDatabase.updateCard(existingCard);
                                    } else {
                                        BankFragment.this.cards.add(localCard);
                                    }
                                }
                                // Only the server cards are cached under "cards", which initViews
                                // shows on the next start.
                                if (BankFragment.this.getActivity() != null)
                                    CacheUtils.save(BankFragment.this.getActivity(), "cards", cardList.getCards());
                            }
                        }

                        // Each server card not already in the list counts as new. Its uuid is
                        // marked read with the current time and added once to the stored flag
                        // list. For example, with the list [A] and server cards [A, B], only B's
                        // uuid is marked and added. The flags are saved only when the list is
                        // non-empty.
                        private void markNewCards(CardList cardList) {
                            List<String> hasMarkedCards = BankFragment.this.getActivity() == null ? null : (List<String>) CacheUtils.read(BankFragment.this.getActivity(), "WALLET_NEW_FLAG");
                            if (hasMarkedCards == null) {
                                hasMarkedCards = new ArrayList();
                            }
                            ArrayList<String> newCards = new ArrayList();
                            for (int i = 0; i < cardList.getCards().size(); i++) {
                                BankCard card = (BankCard) cardList.getCards().get(i);
                                if (!BankFragment.this.cards.contains(card)) {
                                    newCards.add(card.getUuid());
                                    if (!hasMarkedCards.contains(card.getUuid())) {
                                        hasMarkedCards.add(card.getUuid());
                                    }
                                }
                            }
                            if (newCards.size() > 0 && BankFragment.this.getActivity() != null) {
                                BankFragment.this.markCardsRead(newCards);
                            }
                            if (hasMarkedCards.size() > 0) {
                                BankFragment.this.adapter.setNewFlags(hasMarkedCards);
                                if (BankFragment.this.getActivity() != null)
                                    CacheUtils.save(BankFragment.this.getActivity(), "WALLET_NEW_FLAG", hasMarkedCards);
                            }
                        }
                    });
                } catch (Ka360Exception e) {
                    e.printStackTrace();
                } finally {
                    // Reset on the pool thread before the cleanup is posted, whether the load
                    // succeeded or failed.
                    BankFragment.this.refreshing = false;
                    final Handler handler = mainHandler;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Each reload drops any long-press selection and ends the
                            // pull-to-refresh spinner.
                            BankFragment.this.onItemLongPressed(-1);
                            BankFragment.this.pullToRefreshListView.onRefreshComplete();
                            // The pending callback runs on the first card whose uuid or server id
                            // equals its sessionId. Without a match it stays set and is tried
                            // again on the next reload.
                            if (!(BankFragment.this.pendingCallback == null || BankFragment.this.pendingCallback.sessionId == null)) {
                                int cnt = BankFragment.this.cards.size();
                                for (int i = 0; i < cnt; i++) {
                                    BankCard card = (BankCard) BankFragment.this.cards.get(i);
                                    if (BankFragment.this.pendingCallback.sessionId.equals(card.getUuid()) || BankFragment.this.pendingCallback.sessionId.equals(card.getServerId())) {
                                        BankFragment.this.pendingCallback.onAccountSelected(card, i);
                                        break;
                                    }
                                }
                            }
                            // The empty-state layout is shown (0) only when no card is left and
                            // hidden (8) otherwise.
                            BankFragment.this.showNoDataLayout(R.drawable.nodata_bank, R.string.nodata_bank, BankFragment.this.cards.size() == 0 ? 0 : 8);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void initViews() {
        this.refreshing = true;
        final Handler mainHandler = new Handler();
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<BankCard> list = (List) CacheUtils.read(BankFragment.this.getActivity(), "cards");
                    if (list != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                BankFragment.this.cards.clear();
                                BankFragment.this.cards.addAll(list);
                                BankFragment.this.adapter.notifyDataSetChanged();
                            }
                        });
                    }
                    Thread.sleep(650);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    final Handler handler = mainHandler;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The nested post puts refreshList one more message back in the main
                            // queue, behind anything already queued, including the cached-list
                            // runnable above.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    BankFragment.this.refreshList();
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Any string Integer.parseInt rejects gives 0. For example, "99999999999" is above 2147483647
     * and maps to the first colour.
     */
    private static int parseColorIndex(String number) {
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Records each id with the current time from DateUtils.longTime. It calls getActivity()
     * directly, so the caller checks that the fragment is still attached before calling it.
     */
    private void markCardsRead(ArrayList<String> cardIds) {
        for (int i = 0; i < cardIds.size(); i++) {
            UserSession.markCardRead(getActivity().getApplicationContext(), (String) cardIds.get(i), DateUtils.longTime());
        }
    }

    // Returns the position only when exactly one card has the given id, otherwise -1
    @Override
    public int findAccountIndex(String cardNumber) {
        // The argument is compared with each card's getId. With ids [x, y, x], a search for x sets
        // index 0 and then returns -1 at position 2.
        int index = -1;
        for (int i = 0; i < this.cards.size(); i++) {
            if (cardNumber.equals(((BankCard) this.cards.get(i)).getId())) {
                if (index != -1) {
                    return -1;
                }
                index = i;
            }
        }
        return index;
    }

    @Override
    protected int findAccountPosition(String accountId) {
        if (accountId != null) {
            int size = this.cards.size();
            for (int i = 0; i < size; i++) {
                BankCard card = (BankCard) this.cards.get(i);
                if (accountId.equals(card.getUuid()) || accountId.equals(card.getServerId())) {
                    return i;
                }
            }
        }
        return -1;
    }
}

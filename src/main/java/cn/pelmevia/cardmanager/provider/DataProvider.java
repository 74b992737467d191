/*
 * Forwards each insert, delete, update and recovery call to the DBHelper singleton, and when the
 * returned id or row count is above zero it posts an empty message to the handler held by the
 * application context so that lists can refresh. Callers get the single shared instance through
 * getProvider. Every mutation method follows the same call-then-notify order, and a result of zero
 * or less posts nothing.
 */
package cn.pelmevia.cardmanager.provider;

import android.content.Context;

import cn.pelmevia.cardmanager.Ka360Context;
import cn.pelmevia.cardmanager.bean.BankSms;
import cn.pelmevia.cardmanager.bean.Card;
import cn.pelmevia.cardmanager.bean.Message;
import cn.pelmevia.cardmanager.db.DBHelper;

import org.json.JSONObject;

/**
 * 在这里调用DbHelper处理各表的数据。封装了对数据库的操作方法，在对数据库进行修改后发送消息通知更新列表
 */
public class DataProvider {
	
	/**
	 * Created lazily on the first getProvider call and kept for the life of the process.
	 */
	private static DataProvider dataProvider = null;
	private Context mContext = null;
	private DBHelper mDBHelper = null;
	
	private DataProvider(Context context){
		this.mContext = context;
		mDBHelper = DBHelper.getInstance(mContext);
	}
	
	/**
	 * synchronized stops two threads from building two instances; the context from the first call
	 * is kept, and contexts passed on later calls are ignored.
	 */
	public static synchronized DataProvider getProvider(Context context){
		if (dataProvider == null) {
			dataProvider = new DataProvider(context);
		}
	    return dataProvider;
	}
	
	
	public DBHelper getDBHelper() {
		return mDBHelper;
	}
	
	/**
	 * Each notify method casts the application context to Ka360Context, so it throws
	 * ClassCastException under any other application class; the handler gets only that method's
	 * own message code, and the varargs are not passed on.
	 */
	private void notifyDataChange(String...params) {
		((Ka360Context)mContext.getApplicationContext()).getContextHandler().sendEmptyMessage(5);
	}
	
	private void notifySmsChange(String...params){
		((Ka360Context)mContext.getApplicationContext()).getContextHandler().sendEmptyMessage(1);
	}

	private void notifyCardChange(String...params) {
		((Ka360Context)mContext.getApplicationContext()).getContextHandler().sendEmptyMessage(0); 
	}
	
	private void notifySysmsgChange(String...params) {
		((Ka360Context)mContext.getApplicationContext()).getContextHandler().sendEmptyMessage(3);
	}
	
	public long execRecovery( JSONObject msg_acc_json){
		// A recovery counts as success only when the result is above zero, and it posts the
		// general data-change code rather than the sms or card code.
		long state = mDBHelper.execRecovery(msg_acc_json);
		if(state > 0){
			notifyDataChange();
		}
		return state;
	}
	
	public long insertSms(BankSms bankSms) {
		long id = mDBHelper.insertSms(bankSms);
		if (id>0) {
			notifySmsChange();
		}
		return id;
	}

	public long insertCard(Card card) {
		long id = mDBHelper.insertCard(card);
		// The card number goes to notifyCardChange, but the posted message still carries only the
		// code.
		if(id>0) notifyCardChange(card.getC_num());
		return id;
	}

	public long insertSysmsg(Message msg) {
		long id = mDBHelper.insertSysmsg(msg);
		if (id>0) {
			notifySysmsgChange();
		}
		return id;
	}

	public int deleteSms(String uuid) {
		int result = mDBHelper.deleteSms(uuid);
		if(result > 0){ 
			notifySmsChange();
			}
		return result;
	}

	public int deleteCard(String c_uuid) {
		int state = mDBHelper.deleteCard(c_uuid);
		if(state > 0){
			notifyCardChange();
		}
		return state;
	}
	public int deleteData() {
		// Clearing data posts the same general code as a recovery, since both affect more than one
		// table.
		int state = mDBHelper.deleteData();
		if(state > 0){
			notifyDataChange();
		}
		return state;
	}
	public int updateSms(int sender_id_state,long s_id) {
		int result = mDBHelper.updateSmsStateById(sender_id_state,s_id);
		if(result > 0) {
			notifySmsChange();
		}
		return result;
	}
	
	public int updateSmsStateByBankId(int bank_id) {
		int result = mDBHelper.updateSmsStateByBankId(bank_id);
		if(result > 0) {
			notifySmsChange();
		}
		return result;
	}
	public int updateCard(Card card) {
		int result = mDBHelper.updateCard(card);
		if(result > 0){
			notifyCardChange();
		}
		return result;
	}
	
	public int updateSmsState(String i){
		int result= mDBHelper.updateSmsState( i);
		if(result>0){
			notifySmsChange();
		}
		return result;
		
	}
	
	

	public int updateSystemState(int id) {
		int result=mDBHelper.updateSystemAll(id);
		if(result>0){
			notifySysmsgChange();
		}
		return result;	
	}

	public int updateMessageIdState(int id) {
		int result= mDBHelper.updateMessage(id);
		if(result>0){
			notifySysmsgChange();
		}
		return result;
	}
}

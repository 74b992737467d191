/*
 * Queries the SMS inbox content provider for messages from given sender numbers, with the +86
 * prefix removed from addresses. A query failure is reported through Ka360ExceptionHandler only
 * while a stored flag is still 0.
 */
package cn.pelmevia.cardmanager.db;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.pelmevia.cardmanager.Ka360Config;
import cn.pelmevia.cardmanager.Ka360ExceptionHandler;

public class SMSHelper {
	
	private static final String IS_EXEC = "isExec";
	
    public static Cursor getSMSList (Context ctx, String list) {
    	// A datetime of 0 skips the date filter.
    	return getSMSList(ctx, list, 0);
    }
    
    /**
     * 根据号码和时间获取短信列表
     * @param ctx
     * @param list
     * @param datetime
     * @return
     */
    public static Cursor getSMSList (Context ctx, String list, long datetime) {
        Cursor cursor = null;
        String[] projection = {"person","replace(address,'+86','') address","body","date","type"};
        // list is pasted in as a ready-made SQL fragment, so the caller supplies quoted,
        // comma-separated numbers such as '123','456'. The address column has +86 removed before
        // the comparison.
        String selection = " replace(address,'+86','') in (" + list + ") ";
        if (datetime > 0) {
        	// With datetime 500 the clause becomes date > 500 followed by the address test.
        	selection = " date > " + datetime + " and " + selection;
        }
        
        try {
            ContentResolver resolver = ctx.getContentResolver();
        	cursor = resolver.query(Uri.parse("content://sms/inbox"),projection,selection,null,null);
        } catch (Exception e) {
        	printStackTrace(ctx, e);
        }
        // Returns null when the query throws. Otherwise the caller owns the cursor and must close
        // it.
        return cursor;
    }
    
    /**
     * 查找未读短信
     * @param ctx
     * @return
     */
    public static Cursor getSMSListByLast(Context ctx){
    	return getSMSListByLast(ctx, null);
    }
    
    /**
     * 查找未读短信
     * @param ctx
     * @return
     */
    public static Cursor getSMSListByLast(Context ctx, String list){
        try {
            String [] projection = { "person" , "replace(address,'+86','') address", "body", "date", "type", "status"} ;
            // Matches only messages whose status is -1, read is 0 and type is 1.
            String selection = " status=-1 and read=0 and type=1 ";
            if (list != null) {
            	selection += " and replace(address,'+86','') in (" + list + ") ";
            }
            ContentResolver resolver = ctx.getContentResolver() ;
            // The limit is appended to the sort order, so the provider returns at most one row,
            // the newest by date.
            String sortOrder = "date DESC limit 0, 1";
            return resolver.query(Uri.parse("content://sms/inbox"), projection, selection, null, sortOrder);
    	} catch(Exception e) {
    		printStackTrace(ctx, e);
    	}
    	return null;
    }
    
    private static void printStackTrace(Context ctx, Exception e) {
    	
    	// The IS_EXEC flag gates reporting. While it reads 0, the exception is printed and handed
    	// to Ka360ExceptionHandler, and then the flag is set to 1, so later failures are not
    	// reported.
    	int isexec = Ka360Config.shareCardManager(ctx, IS_EXEC);
    	if (isexec == 0) {
    		e.printStackTrace();
    		Ka360ExceptionHandler.getInstance(ctx).handleException(e);
    		
    		Ka360Config.editorCardManager(ctx, IS_EXEC, 1);
    	}
    }
}

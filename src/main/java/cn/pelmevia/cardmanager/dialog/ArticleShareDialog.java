/*
 * Shows a share panel from the article_share_dialog layout and sends the article text to the
 * chosen channel. Each button first closes the dialog, then starts one of several paths: an
 * ACTION_SEND text intent aimed at one app package, an explicit activity, a WeChat SDK timeline
 * request, or an smsto: intent. When the dialog is built with needencrytc true, the result of
 * DESPlus.encrypt for a per-channel code is appended to the content before sending. If launching
 * fails, nInstall shows a toast and opens a market search for the package.
 */
package cn.pelmevia.cardmanager.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.utils.DESPlus;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ArticleShareDialog extends SimpleDialog implements View.OnClickListener {
	/**
	 * Compared with getWXAppSupportAPI to decide whether to tell the user the installed WeChat is
	 * too old.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;  
	private Context context;
	/**
	 * The shared text. Each channel appends its encrypted code to this field itself, so the suffix
	 * stays for any later click on the same instance.
	 */
	private String content = "";
	private boolean need_encrytc = false;
	public ArticleShareDialog(Activity activity, String mcontent, boolean needencrytc) {
		super(activity, R.layout.article_share_dialog);
		context = activity;
		content = mcontent;
		need_encrytc = needencrytc;
		// Every listed view routes to onClick, which dispatches on the view id.
		view.findViewById(R.id.twiter).setOnClickListener(this);
		view.findViewById(R.id.wechat).setOnClickListener(this);
		view.findViewById(R.id.qq).setOnClickListener(this);
		view.findViewById(R.id.qqspace).setOnClickListener(this);
		view.findViewById(R.id.everyone).setOnClickListener(this);
		view.findViewById(R.id.friends).setOnClickListener(this);
		view.findViewById(R.id.sms).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// The dialog is closed before any intent is started, whichever button was tapped.
		closeDialog();
		switch (v.getId()) {
		case R.id.twiter:
			try {
				//启动某个第三方分享的Activity
				 Intent i = new Intent(Intent.ACTION_SEND);
				 i.setType("text/plain"); 
				 if (need_encrytc) {
					content = content + DESPlus.encrypt("1002");
				}
				 i.putExtra(Intent.EXTRA_TEXT,content); //直接分享内容
				 i.setPackage("com.sina.weibo");
				 // setPackage restricts the intent to that app. If the app is not installed,
				 // startActivity throws and the catch offers the market page.
				 startActivity(i);
				 
			   } catch (Exception e) {
				   nInstall("com.sina.weibo");
			   }
			break;
		case R.id.wechat:
			try {  
				 //启动某个第三方分享的Activity
				 Intent i = new Intent(Intent.ACTION_SEND);  
				 i.setType("text/plain"); // 纯文本
				 if (need_encrytc) {
					content = content + DESPlus.encrypt("1006");
				}
				 i.putExtra(Intent.EXTRA_TEXT,content); //直接分享内容
				 i.setPackage("com.tencent.mm");
				 startActivity(i);
				 
			   } catch (Exception e) {
				   e.printStackTrace();
				   nInstall("com.tencent.mm");
			   } 
			break;
		case R.id.qq:
			try {  
				 //启动某个第三方分享的Activity
				 Intent i = new Intent(Intent.ACTION_SEND);  
				 i.setType("text/plain"); // 纯文本
				 if (need_encrytc) {
					content = content + DESPlus.encrypt("1001");
				}
				 i.putExtra(Intent.EXTRA_TEXT,content); //直接分享内容
				 i.setPackage("com.tencent.mobileqq");
				 startActivity(i);
				 
			   } catch (Exception e) {
				   nInstall("com.tencent.mobileqq");
			   }
			break;
		case R.id.qqspace://空间
			try {
				 //启动某个第三方分享的Activity
				 Intent i = new Intent(Intent.ACTION_SEND);  
				 i.setType("text/plain"); // 纯文本
				 if (need_encrytc) {
					content = content + DESPlus.encrypt("1013");
				}
				 i.putExtra(Intent.EXTRA_TEXT,content); //直接分享内容
				 i.setPackage("com.qzone");
				 startActivity(i);
				 
			   } catch (Exception e) {
				   e.printStackTrace();
				   nInstall("com.qzone");
			   }
			break;
		case R.id.everyone:
			try {
				 Intent i = new Intent(Intent.ACTION_SEND);  
				 i.setType("text/plain"); // 纯文本
				 if (need_encrytc) {
					content = content + DESPlus.encrypt("1003");
				}
				 i.putExtra(Intent.EXTRA_TEXT,content); //直接分享内容
				 // This channel targets one named activity rather than a package, so it fails if
				 // that activity is missing even when the app is installed.
				 ComponentName componet = new ComponentName("com.renren.mobile.android", "com.renren.mobile.android.publisher.InputPublisherActivity");   
				 i.setComponent(componet); 
				 startActivity(i);
			   } catch (Exception e) {
				e.printStackTrace();
				   nInstall("com.renren.mobile.android");
			   }
			break;
		case R.id.friends:
			try {
				if (need_encrytc) {
					content = content + DESPlus.encrypt("1006");
				}
				// The SDK client is created and registered with the same app id before any request
				// is sent.
				IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
				api.registerApp("YOUR_WECHAT_APP_ID");
				WXTextObject textObj = new WXTextObject();
				textObj.text = content;

				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = textObj;
				msg.description = content;

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("text");
				req.message = msg;
				// The timeline scene is already set here, so a low version only triggers the toast
				// below and the request is still sent.
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
				
				// 客户端版本过低时提示，仍然发送
				if (api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION) {
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
					
				} else {
					Ka360Toast.toast(context, context.getResources().getString(R.string.article_weixin_low_version));
				}
				api.sendReq(req);

			   } catch (Exception e) {
				e.printStackTrace();
				   nInstall("com.tencent.mm");
			   }
			break;
		case R.id.sms:
			try {  
				// smsto: with no number opens a composer with the body prefilled. A failure is
				// only printed, without the market fallback.
				Uri smsToUri = Uri.parse("smsto:");  
				 if (need_encrytc) {
					content = content + DESPlus.encrypt("1008");
				}
				 Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);  
				 sendIntent.putExtra("sms_body", content);
				 startActivity(sendIntent);  
				 
			   } catch (Exception e) {
				   e.printStackTrace();
			   }
			break;

		default:
			break;
		}
	}
	private void startActivity(Intent i) {
		// Launches through mContext, inherited from SimpleDialog, rather than the context field.
		mContext.startActivity(i);
	}
	private void nInstall(String pack) {
		Ka360Toast.toast(mContext, mContext.getResources().getString(R.string.uninstall_api));
		// The market: URI searches the store for the package name. If no app can handle it, the
		// ActivityNotFoundException is printed after the toast has already shown.
		Uri uri = Uri.parse("market://search?q=pname:"+pack);
		Intent it = new Intent(Intent.ACTION_VIEW,uri);  
		try {
			mContext.startActivity(it);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Copies the stream into the file in 2048-byte chunks until read returns -1, then closes both
	 * streams.
	 */
	public void inputstreamtofile(InputStream ins,File file) throws IOException {  
	    OutputStream os = new FileOutputStream(file);  
	    int bytesRead = 0;
	    byte[] buffer = new byte[2048];
	    while ((bytesRead = ins.read(buffer, 0, buffer.length)) != -1) {  
	        os.write(buffer, 0, bytesRead);  
	    }  
	    os.close();  
	    ins.close();  
	}
	private String buildTransaction(final String type) {
		// Builds a transaction tag: "text" at millisecond 1234 gives "text1234", and a null type
		// gives only the milliseconds.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 does not change the output.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		// With needRecycle the bitmap is recycled right after compressing, so the caller must not
		// use it again.
		if (needRecycle) {
			bmp.recycle();
		}
		
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}

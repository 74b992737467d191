/*
 * Wraps a javax.mail Message and works out its subject, sender address and HTML body on demand,
 * logging mail errors and swallowing them instead of throwing them. The subject and the body are
 * kept in fields after the first successful read, while the sender is read from the message on
 * every call. The constructor that takes only a subject leaves message null, so any lookup that
 * reaches the message fails inside its try block and returns null.
 */
package cn.pelmevia.cardmanager.bean;

import cn.pelmevia.cardmanager.utils.L;
import cn.pelmevia.cardmanager.utils.StringUtils;

import java.io.Serializable;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeUtility;

/**
 * 
 * 解析邮件Message之后的对象
 */
public class MailHandlerInfo implements Serializable {

	private static final long serialVersionUID = 5990424981617296443L;

	private String subject;
	private String fromAddress;
	private String sendDate;
	private String bodyHtml;
	private String userName;
	private javax.mail.Message message;
	/**
	 * Flag set by callers and false by default; no method in this class reads it.
	 */
	private boolean isAnimation = false;

	public MailHandlerInfo(String subject) {
		this.subject = subject;
	}

	public MailHandlerInfo(javax.mail.Message msg) {
		this.message = msg;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public javax.mail.Message getMessage() {
		return this.message;
	}

	public String getSubject() {
		// Decodes only while the stored subject is empty according to StringUtils.isNotEmpty, and
		// the decoded text is kept, so later calls skip decoding. On any exception it returns null
		// and stores nothing.
		if (!StringUtils.isNotEmpty(this.subject)) {
			try {
				this.subject = MimeUtility.decodeText(message.getSubject());
			} catch (Exception e) {
				L.D("subject is error " + e.getMessage());
				return null;
			}
		}
		return this.subject;
	}

	public String getBodyHtml() {
		if (!StringUtils.isNotEmpty(this.bodyHtml)) {
			// Walks the message parts to fill bodyHtml. If no text/html part is found the field
			// stays empty, and the next call walks the message again.
			initMailContent(this.message);
		}
		return this.bodyHtml;
	}

	/**
	 * 初始化邮箱内容
	 */
	public void initMailContent(Part part) {
		try {
			// Multipart children are visited in index order and attached rfc822 messages are
			// unwrapped, so when several text/html parts exist the last one visited overwrites
			// bodyHtml. Parts of any other type, such as text/plain, are ignored.
			L.D("contentType: " + part.getContentType());
			if (part.isMimeType("text/html")) {
				bodyHtml = String.valueOf(part.getContent());
			} else if (part.isMimeType("multipart/*")) {
				Multipart multipart = (Multipart) part.getContent();
				int counts = multipart.getCount();
				for (int i = 0; i < counts; i++) {
					initMailContent(multipart.getBodyPart(i));
				}
			} else if (part.isMimeType("message/rfc822")) {
				initMailContent((Part) part.getContent());
			}

		} catch (Exception e) {
			// Each level of the recursion catches its own errors, so a failing child part only
			// skips that child and the parent's loop still visits the siblings.
			L.D("initMailContent is error " + e.getMessage());
		}
	}

	public String getFromAddress() {
		if (!StringUtils.isNotEmpty(this.fromAddress)) {
			try {
				// Takes the first From address. A null or empty From array throws inside the try
				// and yields null, and the result is never stored in fromAddress.
				InternetAddress[] address = (InternetAddress[]) message
						.getFrom();
				return address[0].getAddress();
			} catch (Exception e) {
				L.D("fromAddress is error " + e.getMessage());
				return null;
			}
		}
		return fromAddress;
	}

	public String getSendDate() {
		return sendDate;
	}

	public boolean isAnimation() {
		return isAnimation;
	}

	public void setAnimation(boolean isAnimation) {
		this.isAnimation = isAnimation;
	}

}

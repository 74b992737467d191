/*
 * Serializable record of one mail domain's settings: its suffix and name, the POP, IMAP and SMTP
 * hosts, the POP and IMAP ports, a protocol, and SSL, default and deletion markers with an update
 * time. It has no parsing or other logic, so whatever builds it must fill each field through the
 * setters.
 */
package cn.pelmevia.cardmanager.bean;

import java.io.Serializable;

/**
 * 邮箱域
 *
 */

public class MailDomain implements Serializable {

	private static final long serialVersionUID = -7892797909720116988L;
	/**
	 * Numeric id of the record, 0 until setId is called.
	 */
	private long id;			
	/***
	 * 后缀
	 */
	private String email_domail;	
	private String email_name;	

	/***
	 * pop地址
	 */
	private String pop;	
	/***
	 * imap地址
	 */
	private String imap;		
	/***
	 * smtp地址
	 */
	private String smtp;		
	/**
	 * pop端口
	 */
	private int pop_port;	
	/***
	 * imap端口
	 */
	private int imap_port;	
	/***
	 * 协议
	 */
	private String protocol;
	/***
	 * 是否ssl
	 */
	private boolean isSSL;
	/***
	 * 是否默认
	 */
	private boolean def;
	/***
	 * 是否删除标记
	 */
	private int is_deleted;	
	/***
	 * 最后更新时间
	 */
	private long last_update_time;
	
	

	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getEmail_domail() {
		return email_domail;
	}

	public void setEmail_domail(String email_domail) {
		this.email_domail = email_domail;
	}

	public String getEmail_name() {
		return email_name;
	}

	public void setEmail_name(String email_name) {
		this.email_name = email_name;
	}



	public String getPop() {
		return pop;
	}

	public void setPop(String pop) {
		this.pop = pop;
	}

	public String getImap() {
		return imap;
	}

	public void setImap(String imap) {
		this.imap = imap;
	}

	public String getSmtp() {
		return smtp;
	}

	public void setSmtp(String smtp) {
		this.smtp = smtp;
	}

	public int getPop_port() {
		return pop_port;
	}

	public void setPop_port(int pop_port) {
		this.pop_port = pop_port;
	}

	public int getImap_port() {
		return imap_port;
	}

	public void setImap_port(int imap_port) {
		this.imap_port = imap_port;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public boolean isSSL() {
		return isSSL;
	}

	/**
	 * The accessor pair is named isSSL and setSSL, which makes the boolean field isSSL appear to
	 * JavaBean tools as a property called SSL.
	 */
	public void setSSL(boolean isSSL) {
		this.isSSL = isSSL;
	}
	
	public boolean isDef() {
		return def;
	}

	public void setDef(boolean def) {
		this.def = def;
	}

	

	/**
	 * The deletion marker is an int rather than a boolean, so callers compare it against numbers
	 * and not true or false.
	 */
	public int getIs_deleted() {
		return is_deleted;
	}

	public void setIs_deleted(int is_deleted) {
		this.is_deleted = is_deleted;
	}


	/**
	 * Stored as a long number; the class does no date conversion.
	 */
	public long getLast_update_time() {
		return last_update_time;
	}

	public void setLast_update_time(long last_update_time) {
		this.last_update_time = last_update_time;
	}


}

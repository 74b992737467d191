/*
 * One listener type that receives both the SMS and the mail scan callbacks.
 */
package cn.pelmevia.cardmanager.listener;

public interface ScanListener extends SmScanListener, MailScanListener{

}

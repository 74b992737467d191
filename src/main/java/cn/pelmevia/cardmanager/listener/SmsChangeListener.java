/*
 * Callback told which SMS records changed, as zero or more ids.
 */
package cn.pelmevia.cardmanager.listener;

public interface SmsChangeListener {

    public void smsChange(String... s_id);

}

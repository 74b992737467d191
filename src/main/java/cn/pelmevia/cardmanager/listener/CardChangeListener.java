/*
 * Callback told which cards changed, as zero or more uuids.
 */
package cn.pelmevia.cardmanager.listener;

public interface CardChangeListener {

    public void cardChange(String... card_uuid);

}

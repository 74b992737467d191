/*
 * Callback with no arguments that fires when system messages change.
 */
package cn.pelmevia.cardmanager.listener;

public interface SysmsgChangeListener {

    public void sysmsgChange();

}

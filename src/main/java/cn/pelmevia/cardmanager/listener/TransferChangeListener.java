/*
 * Callback that receives the updated TransferTotal when transfers change.
 */
package cn.pelmevia.cardmanager.listener;

import cn.pelmevia.cardmanager.bean.TransferTotal;

public interface TransferChangeListener {

    public void transferChange(TransferTotal transferTotal);

}

package cn.pelmevia.cardmanager.listener;

import android.content.Intent;

/**
 * TabActivity的返回处理接口
 * 
 */
public interface ActivityResultListener {

    /**
     * 返回处理
     * 
     * @param requestCode 请求码
     * @param resultCode 结果码
     * @param data 数据
     */
    public void onTabActivityResult(int requestCode, int resultCode, Intent data);

}

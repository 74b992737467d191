/*
 * Supplies the title and the request for a LotteryActivity screen. request calls faxSunRequest
 * with the type extra (default 0), and hands the result code, url and base list to page, returning
 * whatever page gives back.
 */
package cn.pelmevia.cardmanager.ui.server;

import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.FaxSun;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.utils.StringUtils;

/**
 * FaxSun：服务器给出的网页（faxSunRequest，type 0 服务入口，1 图标入口），回到首页地址时关闭
 */
public class FaxSunActivity extends LotteryActivity {

    @Override
    protected int titleRes() {
        return R.string.faxsun;
    }

    @Override
    protected int request() throws Exception {
        final FaxSun faxSun = ApiClient.faxSunRequest(this, getIntent().getIntExtra("type", 0));
        // 服务器附带的说明
        if (faxSun.getResult() == 0 && StringUtils.isNotEmpty(faxSun.getContent())) {
            // The note shows only for result 0 with non-empty content, and runOnUiThread puts the
            // toast on the main thread whatever thread request runs on.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Ka360Toast.toast(FaxSunActivity.this, faxSun.getContent());
                }
            });
        }
        return page(faxSun.getResult(), faxSun.getUrl(), faxSun.getBaseList());
    }
}

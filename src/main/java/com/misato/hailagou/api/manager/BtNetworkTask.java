/*
 * Network task whose URL is ApiManager.sBaseURL plus the given path. Every instance also carries a
 * UA header and the locally stored cookie.
 */
package com.misato.hailagou.api.manager;

import com.drabera.hnacommon.manager.AppManager;
import com.drabera.hnacommon.task.NetworkTask;
import com.misato.hailagou.constant.Constant;

public class BtNetworkTask extends NetworkTask {

    public BtNetworkTask(String url){
        super(ApiManager.sBaseURL+url);
        init();
    }

    public BtNetworkTask(String url, int requestType){
        super(ApiManager.sBaseURL+url,requestType);
        init();
    }

    /**
     * Both constructors run this after super, so no request is built without the header and
     * cookie.
     */
    private void init(){
        addHeader("UA", Constant.INSTANCE.getDeviceUA(AppManager.getInstance().getApplication()));
        setSendCookie(LocalCookieManager.INSTANCE.getLocalCookie());
    }
}

/*
 * Receives WeChat's callback intents: onCreate passes the intent to the shared api, which calls
 * onReq or onResp, and onResp forwards the reply to the login flow before closing the activity.
 */
package com.selleto.game1.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import cn.evtanex.weixinapi.WeiXin;
import cn.evtanex.weixinapi.WeiXinLogin;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
    protected void onCreate(Bundle savedInstanceState) {   
        super.onCreate(savedInstanceState);  
         
        // Without init the handle is null, so the activity just closes.
        if(WeiXin.api == null) finish();
        else WeiXin.api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		Log.i("EvtaNex", "---->onReq" );
	}

	@Override
	public void onResp(BaseResp reqResp) {
		Log.i("EvtaNex", "---->onResp:" +  reqResp.errCode);
		WeiXinLogin.onResp(reqResp);
		WXEntryActivity.this.finish();
	}

}

/*
 * Receives WeChat's payment response, logs its error code, hands it to WeiXinPay and closes the
 * activity.
 */
package com.selleto.game1.wxapi;

import android.util.Log;

import cn.evtanex.weixinapi.WeiXinPay;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WXPayEntryActivity extends WXEntryActivity {

	@Override
	public void onResp(BaseResp reqResp) {
		Log.i("EvtaNex", "---->onPayResp:" + reqResp.errCode);
		WeiXinPay.onResp(reqResp);
		finish();
	}

}

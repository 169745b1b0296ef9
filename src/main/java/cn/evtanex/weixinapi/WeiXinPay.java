/*
 * Starts a WeChat payment from fields the caller has already obtained and signed, and reports the
 * result to a Unity object and method remembered at request time. pay stores the callback target
 * and sets the listen flag. When the flag is set, onResp maps the pay reply to "success" or a
 * message.
 */
package cn.evtanex.weixinapi;

import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.unity3d.player.UnityPlayer;

public class WeiXinPay {

	public static String authCallbackGoName;
    public static String authCallbackFuncName;
	
    /**
     * Set by pay; while it is false, onResp ignores every reply.
     */
    static boolean isWeiXinPayListenRsp = false;
	
	public static void pay(String WXAppID,String WXPartnerId,String WXPrepayId,String WXPackageValue,String WXNonceStr,String WXTimeStamp,String WXSign,String GOName,String FuncName){
		WeiXinPay.authCallbackGoName = GOName;
		WeiXinPay.authCallbackFuncName = FuncName;
		WeiXinPay.isWeiXinPayListenRsp = true;
		PayReq req = new PayReq();
		req.appId = WXAppID;
		req.partnerId = WXPartnerId;
		req.prepayId = WXPrepayId;
		req.packageValue = WXPackageValue;
		req.nonceStr = WXNonceStr;
		req.timeStamp = WXTimeStamp;
		req.sign = WXSign;
		WeiXin.api.sendReq(req);
		Log.i("EvtaNex", ">>>>>>>>>>>>pay");
	}
	
	
	public static void onResp(BaseResp reqResp) {
		Log.i("EvtaNex", ">>>>>>>>>>>>onResp:"+reqResp.errCode);
		
		if(WeiXinPay.isWeiXinPayListenRsp) {
			// Stays empty in three cases: the reply is not a pay command, its code is ERR_COMM
			// with no errStr, or its code is none of the listed ones. Unity then gets an empty
			// string.
			String msg = "";
			if(reqResp.getType()==ConstantsAPI.COMMAND_PAY_BY_WX){  
			    switch (reqResp.errCode) {
			         case ErrCode.ERR_OK:
			        	 msg = "正常返回";
			        	 Log.i("EvtaNex", msg);
			        	 UnityPlayer.UnitySendMessage(authCallbackGoName,authCallbackFuncName,"success");
			        	 // Returns early so that success is not followed by the general message
			        	 // send below.
			        	 return;
			         case ErrCode.ERR_COMM:
			             if(reqResp.errStr != null) {
			            	 msg = reqResp.errStr;
			            	 Log.i("EvtaNex", msg);
			             }
			             break;
			         case ErrCode.ERR_USER_CANCEL:
			        	 msg = "用户取消 ";
			        	 Log.i("EvtaNex", msg);
			             break;
			         case ErrCode.ERR_SENT_FAILED:
			        	 msg = "数据发送失败";
			        	 Log.i("EvtaNex", msg);
			             break;
			         case ErrCode.ERR_AUTH_DENIED:
			        	 msg = "认证被否决";
			        	 Log.i("EvtaNex", msg);
			             break;
			         case ErrCode.ERR_UNSUPPORT:
			        	 msg = "不支持的错误";
			        	 Log.i("EvtaNex", msg);
			             break;
			     }
			}
			UnityPlayer.UnitySendMessage(authCallbackGoName,authCallbackFuncName,msg);
		}
	}
}

/*
 * Runs WeChat login for a Unity caller in three hops: authRequest sends an auth request, the entry
 * activity hands the reply to onResp, and onResp trades the code for a token and then fetches the
 * user profile over HTTP. Every outcome goes to the Unity object and method saved at request time,
 * as profile JSON, "error" or the cancel string. The listen flag makes onResp handle only one
 * reply per request.
 */
package cn.evtanex.weixinapi;

import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiXinLogin {

	public static String apiHost = "https://api.Weixin.qq.com";
	public static String authCallbackGoName;
	public static String authCallbackFuncName;
	
	/**
	 * Set by authRequest and cleared on the first auth reply, so later or repeated replies are
	 * ignored.
	 */
	static boolean isWeiXinLoginListenRsp = false;
	
	public static void login(String goName, String funcName) {
		WeiXin.respFor = WeiXin.RespFor.Login;
		authRequest(goName,funcName);
	}
	
	private static void authRequest(String authGoName,String authFuncName) {
		Log.i("EvtaNex", "Weixin-->authRequest");
		WeiXinLogin.authCallbackGoName = authGoName;
		WeiXinLogin.authCallbackFuncName = authFuncName;
		WeiXinLogin.isWeiXinLoginListenRsp = true;
		SendAuth.Req req = new SendAuth.Req();    
		req.scope = "snsapi_userinfo";    
		req.state = "none";    
		WeiXin.api.sendReq(req);
	}
	
	public static void getTokenByCode(String code) {
		// The token URL is built from the stored app id and secret, so init must have run; code is
		// the one from a successful auth reply.
		String url = apiHost + "/sns/oauth2/access_token?" +   
				 "appid="+WeiXin.currAppId+  
				 "&secret="+WeiXin.currSecret+  
				 "&code=" + code +  
				 "&grant_type=authorization_code";
		
		HttpTool.HttpGet(url, new HttpTool.HttpCallback() {
			@Override
			public void callback(int code, String ret) {
				Log.i("EvtaNex", "Weixin-->getTokenByCode-->" + code);
				// A non-zero code, or a body missing openid or access_token, ends the flow with
				// "error".
				if(code==0) {
					JSONObject retJson;
					try {
						retJson = new JSONObject(ret);
						String openid = retJson.getString("openid");
						String token = retJson.getString("access_token");
						getUserInfoByToken(openid, token);
					} catch (JSONException e) {
						e.printStackTrace();
						UnityPlayer.UnitySendMessage(authCallbackGoName,authCallbackFuncName,"error");
					}
				}
				else {
					UnityPlayer.UnitySendMessage(authCallbackGoName,authCallbackFuncName,"error");
				}
			}
		});
	}
	

	private static void getUserInfoByToken(String openid,String token) {
		String url = apiHost + "/sns/userinfo?" +   
				 "openid="+openid+  
				 "&access_token="+token;
		
		HttpTool.HttpGet(url, new HttpTool.HttpCallback() {
			@Override
			public void callback(int code, String ret) {
				Log.i("EvtaNex", "Weixin-->getUserInfoByToken-->" + ret);
				if(code==0) {
					// The raw profile JSON is passed unchanged to Unity.
					UnityPlayer.UnitySendMessage(authCallbackGoName,authCallbackFuncName,ret);
				}
				else {
					UnityPlayer.UnitySendMessage(authCallbackGoName,authCallbackFuncName,"error");
				}
			}
		});
	}
	
	public static void onResp(BaseResp reqResp) {
		if(WeiXinLogin.isWeiXinLoginListenRsp && reqResp instanceof SendAuth.Resp) {
			// Cleared before the switch, so every outcome, success or failure, uses up the one
			// pending request.
			WeiXinLogin.isWeiXinLoginListenRsp = false;
			switch (reqResp.errCode) {
				case ErrCode.ERR_OK:
					String code = ((SendAuth.Resp) reqResp).code;
					Log.i("EvtaNex", "code-->" + code);
					getTokenByCode(code);
					break;
				case ErrCode.ERR_USER_CANCEL:
					UnityPlayer.UnitySendMessage(authCallbackGoName,authCallbackFuncName,"cancle");
					break;
				case ErrCode.ERR_AUTH_DENIED:
					UnityPlayer.UnitySendMessage(authCallbackGoName,authCallbackFuncName,"error");
					break;
				default:
					UnityPlayer.UnitySendMessage(authCallbackGoName,authCallbackFuncName,"error");
					break;
			}
		}
	}
	
	public void logout(){ 
		Log.i("EvtaNex", "Weixin-->logout");
		WeiXin.api.unregisterApp();
	}
	
}

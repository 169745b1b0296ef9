/*
 * Holds the shared WeChat SDK handle and credentials that the login, pay and share helpers read.
 * init must run first, since they all call methods on api directly.
 */
package cn.evtanex.weixinapi;

import android.util.Log;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

public class WeiXin {
	
	public enum RespFor {
		None,
		Login
	}
	public static RespFor respFor;
	
	public static IWXAPI api;
	
	public static String currAppId;
	public static String currSecret;
	
	public static void init(String appId, String secret) {
		Log.i("EvtaNex", "Weixin-->init:" + appId);
		currAppId = appId;
		currSecret = secret;
		api = WXAPIFactory.createWXAPI(UnityPlayer.currentActivity, WeiXin.currAppId,true);
		api.registerApp(WeiXin.currAppId);
	}
	
	public static boolean isWeiXinInstalled() {
		return api.isWXAppInstalled();
	}
	

}

/*
 * Runs the plugin calls in a game's order: setup and init, install check, login, share, pay,
 * logout. Each WeChatApp.answer makes the fake WeChat reply to the oldest request not yet taken,
 * and message waits for the game's result.
 */
package cn.evtanex.weixinapi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import wechat.WeChatApp;

// The game's part, under Robolectric: mvn -q test -Dtest=Example prints what the game gets.
@RunWith(RobolectricTestRunner.class)
public class Example {

	@Test
	public void play() throws Exception {
		new WeiXinTest().setUp();
		System.out.println("installed: " + WeiXin.isWeiXinInstalled());
		WeiXinLogin.login("Game", "OnLogin");
		WeChatApp.answer();
		System.out.println(WeiXinTest.message());
		WeiXinShare.share(0, 0, null, "Hello", "from the game", "");
		// Shares get no reply, so the request is read directly.
		System.out.println("WeChat got: " + WeChatApp.takeRequest().getString("_wxtextobject_text"));
		WeiXinPay.pay("wxAppId", "partner", "prepay", "Sign=WXPay", "nonce", "1700000000", "sign", "Game", "OnPay");
		WeChatApp.answer();
		System.out.println(WeiXinTest.message());
		new WeiXinLogin().logout();
		System.out.println("logged out");
	}
}

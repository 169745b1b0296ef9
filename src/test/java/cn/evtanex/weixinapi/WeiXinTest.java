/*
 * Tests the WeiXin plugin under Robolectric against a fake WeChat app, a loopback open API server
 * and a Unity stub that logs what the game receives. setUp runs before each test and ends with
 * WeiXin.init. Requests are taken as started activities, oldest first, and results reach the game
 * later, so message polls the log.
 */
package cn.evtanex.weixinapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import wechat.OpenApiServer;
import wechat.WeChatApp;

@RunWith(RobolectricTestRunner.class)
public class WeiXinTest {

	@Before
	public void setUp() throws Exception {
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).create().get();
		WeChatApp.install();
		// Points login's HTTP calls at the loopback server started here instead of WeChat's host.
		WeiXinLogin.apiHost = OpenApiServer.start();
		WeiXin.init("wxAppId", "secret");
	}

	/**
	 * Polls the Unity log up to 100 times, 100 ms apart (about 10 s), returning the first message
	 * and clearing the log so the next call sees only later ones, or null on timeout.
	 */
	public static String message() throws InterruptedException {
		for(int i = 0; i < 100; i++, Thread.sleep(100)) {
			List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
			if(!logs.isEmpty()) {
				ShadowLog.clear();
				return logs.get(0).msg;
			}
		}
		return null;
	}

	static boolean broadcast(String content) {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(intent -> content.equals(intent.getStringExtra("_mmessage_content")));
	}

	@Test
	public void initRegistersWithInstalledWeChat() {
		assertTrue(broadcast("weixin://registerapp?appid=wxAppId"));
		assertTrue(WeiXin.isWeiXinInstalled());
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.tencent.mm");
		WeiXin.init("wxAppId", "secret");
		assertFalse(WeiXin.isWeiXinInstalled());
		// With api cleared, the entry activity is expected to finish as soon as it is created.
		WeiXin.api = null;
		assertTrue(Robolectric.buildActivity(com.selleto.game1.wxapi.WXEntryActivity.class).create().get().isFinishing());
	}

	@Test
	public void loginSendsUserInfo() throws Exception {
		// The share request is started first, so takeRequest below gets it and its reply should
		// finish the entry activity, leaving the login request for answer.
		WeiXinShare.share(0, 0, null, "hi", "", "");
		WeiXinLogin.login("GO", "OnLogin");
		assertTrue(WeChatApp.deliver(WeChatApp.takeRequest(), new SendMessageToWX.Resp()).isFinishing());
		WeChatApp.answer();
		assertEquals("GO.OnLogin: {\"openid\":\"" + WeChatApp.openid + "\",\"nickname\":\"" + WeChatApp.nickname + "\"}", message());
	}

	/**
	 * Starts a login and answers it with a hand-made SendAuth response instead of the fake
	 * WeChat's approval.
	 */
	static void loginAnswered(int errCode, String code) throws Exception {
		WeiXinLogin.login("GO", "OnLogin");
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = errCode;
		resp.code = code;
		WeChatApp.deliver(WeChatApp.takeRequest(), resp);
	}

	@Test
	public void loginRefusedOrFailedSendsCancleOrError() throws Exception {
		loginAnswered(BaseResp.ErrCode.ERR_USER_CANCEL, null);
		assertEquals("GO.OnLogin: cancle", message());
		loginAnswered(BaseResp.ErrCode.ERR_AUTH_DENIED, null);
		assertEquals("GO.OnLogin: error", message());
		// An approval whose code the server never issued makes it answer errcode 40029, which the
		// game sees as error.
		loginAnswered(BaseResp.ErrCode.ERR_OK, "forged");
		assertEquals("GO.OnLogin: error", message());
		// Nothing is expected to listen on loopback port 1, so login's HTTP call fails and it
		// reports error.
		WeiXinLogin.apiHost = "http://127.0.0.1:1";
		WeiXinLogin.login("GO", "OnLogin");
		WeChatApp.answer();
		assertEquals("GO.OnLogin: error", message());
	}

	@Test
	public void logoutUnregisters() {
		new WeiXinLogin().logout();
		assertTrue(broadcast("weixin://unregisterapp?appid=wxAppId"));
	}

	@Test
	public void payDeliversResult() throws Exception {
		WeiXinPay.pay("wxAppId", "partner", "prepay", "Sign=WXPay", "nonce", "1700000000", "sign", "GO", "OnPay");
		// answer cancels the payment and returns the request bundle, read back into PayReq to
		// check every field passed through in order.
		Bundle sent = WeChatApp.answer();
		PayReq req = new PayReq();
		req.fromBundle(sent);
		assertEquals("GO.OnPay: 用户取消 ", message());
		assertEquals("wxAppId partner prepay Sign=WXPay nonce 1700000000 sign", String.join(" ", req.appId, req.partnerId, req.prepayId, req.packageValue, req.nonceStr, req.timeStamp, req.sign));
		PayResp paid = new PayResp();
		paid.errCode = BaseResp.ErrCode.ERR_OK;
		WeChatApp.deliver(sent, paid);
		assertEquals("GO.OnPay: success", message());
	}

	static SendMessageToWX.Req shared() {
		return new SendMessageToWX.Req(WeChatApp.takeRequest());
	}

	/**
	 * Writes a 400x300 PNG to a temp file and returns its path: red rises left to right, green top
	 * to bottom, blue is noise 0 to 39. For i = 119999, red is 399*255/400 = 254 and green
	 * 299*255/300 = 254.
	 */
	static String photo() throws Exception {
		int[] pixels = new int[400 * 300];
		for(int i = 0; i < pixels.length; i++) {
			pixels[i] = 0xff000000 | (i % 400 * 255 / 400) << 16 | (i / 400 * 255 / 300) << 8 | (int) (Math.random() * 40);
		}
		File file = File.createTempFile("photo", ".png");
		try(FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(pixels, 400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	@Test
	public void shareText() {
		// Going by the asserts, the first argument picks text, image or web page (0, 1, 2) and the
		// second the session, timeline or favorite scene (0, 1, 2).
		WeiXinShare.share(0, 1, null, "hello", "desc", "");
		SendMessageToWX.Req req = shared();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("hello", ((WXTextObject) req.message.mediaObject).text);
		assertEquals("desc", req.message.description);
	}

	@Test
	public void shareImage() throws Exception {
		WeiXinShare.share(1, 0, null, "title", "desc", photo());
		SendMessageToWX.Req req = shared();
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertTrue(((WXImageObject) req.message.mediaObject).imageData.length > 0);
		// The thumbnail must be non-empty and under 64 KiB, far smaller than the full photo.
		assertTrue(req.message.thumbData.length > 0 && req.message.thumbData.length < 65536);
	}

	@Test
	public void shareWebPage() throws Exception {
		WeiXinShare.share(2, 2, "https://example.com/game", "title", "desc", photo());
		SendMessageToWX.Req req = shared();
		assertEquals(SendMessageToWX.Req.WXSceneFavorite, req.scene);
		assertEquals("https://example.com/game", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals("title desc", req.message.title + " " + req.message.description);
		assertTrue(req.message.thumbData.length > 0);
	}

	@Test
	public void shareMissingImageSendsNothing() {
		WeiXinShare.share(1, 0, null, "title", "desc", "/no/such.png");
		// Index 2 makes the test depend on share writing exactly two EvtaNex log lines before
		// "Failed".
		assertEquals("Failed", ShadowLog.getLogsForTag("EvtaNex").get(2).msg);
	}
}

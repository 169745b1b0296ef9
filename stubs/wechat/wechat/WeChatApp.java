// Stand-in for the WeChat app on the phone (a host program), signed in as one user and installed with the signature the SDK checks:
// it takes the SDK's requests and answers a login approved, a payment unpaid (the user cancels).
package wechat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class WeChatApp {

	public static String openid = "oPlayer01", nickname = "Player";

	public static void install() throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.tencent.mm";
		info.signatures = new Signature[] { new Signature((String) ReflectionHelpers.getStaticField(Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE")) };
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.metaData = new Bundle();
		info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntryUI");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	public static Bundle takeRequest() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return intent == null ? null : intent.getExtras();
	}

	public static Bundle answer() throws Exception {
		Bundle req = takeRequest();
		int type = req.getInt("_wxapi_command_type");
		if(type == ConstantsAPI.COMMAND_SENDAUTH) {
			SendAuth.Resp resp = new SendAuth.Resp();
			resp.code = OpenApiServer.issueCode(openid, nickname);
			deliver(req, resp);
		}else if(type == ConstantsAPI.COMMAND_PAY_BY_WX) {
			PayResp resp = new PayResp();
			resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
			deliver(req, resp);
		}
		return req;
	}

	public static Activity deliver(Bundle req, BaseResp resp) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		resp.transaction = req.getString("_wxapi_basereq_transaction");
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = req.getString("_mmessage_appPackage");
		args.targetClassName = args.targetPkgName + (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity");
		args.bundle = new Bundle();
		resp.toBundle(args.bundle);
		args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
		MMessageActV2.send(app, args);
		Intent intent = shadowOf(app).getNextStartedActivity();
		// The target activity is built and created here from the intent, since Robolectric does
		// not start it the way Android would on a phone.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).create().get();
	}
}

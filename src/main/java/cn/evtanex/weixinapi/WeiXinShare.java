/*
 * Builds and sends a WeChat share request from Unity's arguments: type selects text (0), image (1)
 * or web page (2) content, and SceneType selects chat, timeline or favorites. Images are read from
 * a file path and shrunk into a thumbnail for the message. The send result is only logged, and
 * nothing reports back to the caller.
 */
package cn.evtanex.weixinapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.File;

public class WeiXinShare {
	
	public static void share(int type,int SceneType,String jumpUrl,String title, String content, String imgPath){
		
		WeiXin.respFor = WeiXin.RespFor.None;
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		WXMediaMessage msg = new WXMediaMessage();
		if(type == 0){
			WXTextObject textObj = new WXTextObject();
			textObj.text = title;
			msg.mediaObject = textObj;
			msg.description = content;
			req.transaction = buildTransaction("text");
			req.message = msg;
		}else if(type == 1){
			File imgFile = new File(imgPath);
			// When the file is missing, req.message stays unset for an image share, yet the
			// request is still sent.
			if(imgFile.exists()){
				Log.i("EvtaNex", "Img Exists");
				Bitmap bmp = BitmapFactory.decodeFile(imgPath);
				msg.mediaObject = new WXImageObject(bmp);
				msg.title = title;
				msg.description = content;

				// Scaled to a fixed 256 by 256 square, ignoring aspect ratio, before it is turned
				// into bytes for thumbData.
				Bitmap thmp = Bitmap.createScaledBitmap(bmp, 256, 256,true);
				msg.thumbData = BitmapTool.bmpToByteArray(thmp, true);	
				bmp.recycle();	
				req.message = msg;
			}			
			req.transaction = buildTransaction("img");
		}else if(type == 2){
		    WXWebpageObject webpage = new WXWebpageObject();
		    webpage.webpageUrl = jumpUrl;
		    msg.mediaObject = webpage;
		    msg.title = title;
		    msg.description = content;
		    File imgFile = new File(imgPath);
			if(imgFile.exists()){
				Log.i("EvtaNex", "Img Exists");
		    	Bitmap bmp = BitmapFactory.decodeFile(imgPath);
			    Bitmap thmp = Bitmap.createScaledBitmap(bmp, 120, 120,true);
			    msg.thumbData = BitmapTool.bmpToByteArray(thmp, true); 
			    bmp.recycle();
			}
			req.transaction = buildTransaction("webpage");
		    req.message = msg;
		}
       
		// Any other SceneType leaves scene at the request's default.
		if(SceneType == 0){
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}else if(SceneType == 1){
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}else if(SceneType == 2){
			req.scene = SendMessageToWX.Req.WXSceneFavorite;
		}
		
		Log.i("EvtaNex", "sendReq");
		boolean isSuccess = WeiXin.api.sendReq(req);
		if(isSuccess) {
			Log.i("EvtaNex", "Success");
		}
		else {
			Log.i("EvtaNex", "Failed");
		}
	}
	
	private static String buildTransaction(final String type) {  
		// Appends the current milliseconds to a label, so "img" at time 1700000000000 gives
		// "img1700000000000"; a null label yields only the digits.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();  
    }  

	
}

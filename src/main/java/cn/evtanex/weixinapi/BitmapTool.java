/*
 * Turns a bitmap into JPEG bytes at quality 85, recycling it afterwards when asked, so the caller
 * must not use it again then.
 */
package cn.evtanex.weixinapi;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapTool {

	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 85, output);
		if(needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}

package cn.mivetro.mysport.module.barcode;

import android.content.Intent;
import android.os.Bundle;

import cn.mivetro.mysport.qrcode.CaptureActivity;

/**
 * Stand-in for the band SN scanner (camera and bar-code decoder, a device not available here): the same
 * typed-in scan as CaptureActivity, returned to the caller under "result".
 */
public class MipcaActivityCapture extends CaptureActivity {

	@Override
	protected String getTitleText() {
		return "扫描腕带SN";
	}

	@Override
	public void handleDecode(String result) {
		Intent data = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("result", result);
		data.putExtras(bundle);
		setResult(RESULT_OK, data);
		finish();
	}
}

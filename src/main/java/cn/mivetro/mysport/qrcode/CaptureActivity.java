package cn.mivetro.mysport.qrcode;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.mivetro.mysport.R;

import com.zbar.lib.CaptureFatherActivity;

/**
 * Stand-in for the band's QR code scanner (camera and decoder, a device not available here): the text
 * the decoder would read (the band's MAC) is typed into a field and handed to handleDecode, which
 * returns it to the caller under "code" with result code 1.
 */
public class CaptureActivity extends CaptureFatherActivity {

	private int x, y, cropWidth, cropHeight;
	private boolean needCapture;
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr_capture);
		((TextView) findViewById(R.id.layout_pub_title_content)).setText(getTitleText());
		findViewById(R.id.layout_pub_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final EditText text = (EditText) findViewById(R.id.qr_capture_et_code);
		findViewById(R.id.qr_capture_btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleDecode(text.getText().toString().trim());
			}
		});
	}

	protected String getTitleText() {
		return "扫描腕带二维码";
	}

	@Override
	public void handleDecode(String result) {
		setResult(1, new Intent().putExtra("code", result));
		finish();
	}

	@Override
	public int getCropWidth() {
		return cropWidth;
	}

	@Override
	public int getCropHeight() {
		return cropHeight;
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public void setY(int y) {
		this.y = y;
	}

	@Override
	public void setX(int x) {
		this.x = x;
	}

	@Override
	public void setCropHeight(int cropHeight) {
		this.cropHeight = cropHeight;
	}

	@Override
	public void setCropWidth(int cropWidth) {
		this.cropWidth = cropWidth;
	}

	@Override
	public boolean isNeedCapture() {
		return needCapture;
	}

	@Override
	public void setNeedCapture(boolean isNeedCapture) {
		this.needCapture = isNeedCapture;
	}

	@Override
	public int getY() {
		return y;
	}

	@Override
	public int getX() {
		return x;
	}
}

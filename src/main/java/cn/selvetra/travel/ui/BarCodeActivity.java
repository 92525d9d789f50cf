package cn.selvetra.travel.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.selvetra.travel.R;
import cn.selvetra.travel.util.SelvetraPublicFunction;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫一扫：用相机拍下二维码，解码后交给SelvetraPublicFunction.getQRInfo处理
 */
public class BarCodeActivity extends BaseActivity {

	private static final int REQUEST_TAKE_PHOTO = 1;
	/**
	 * 解码前图片的最大边长，避免整张相机照片占用过多内存
	 */
	private static final int MAX_SIDE = 1024;

	private Button vTakePhoto = null;
	private Uri mImageFilePath;

	public BarCodeActivity() {
		super(R.layout.activity_barcode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			gotoTakePhoto();
		} else {
			mImageFilePath = savedInstanceState.getParcelable("imageUri");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("imageUri", mImageFilePath);
	}

	@Override
	protected void findViews() {
		vTakePhoto = (Button) findViewById(R.id.barcode_take);
	}

	@Override
	protected void init() {
		setTitle("扫一扫");
	}

	@Override
	protected void setListeners() {
		vTakePhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoTakePhoto();
			}
		});
	}

	private void gotoTakePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		ContentValues values = new ContentValues(3);
		values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, "UTravel" + System.currentTimeMillis());
		values.put(MediaStore.Images.Media.DESCRIPTION, "qrcode");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		mImageFilePath = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageFilePath);
		startActivityForResult(intent, REQUEST_TAKE_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK && mImageFilePath != null) {
			String text = decode(mImageFilePath);
			if (text == null) {
				Toast.makeText(getApplicationContext(), "未识别到二维码，请重新拍摄", Toast.LENGTH_SHORT).show();
			} else {
				SelvetraPublicFunction.getQRInfo(this, text);
			}
		}
	}

	/**
	 * 解码图片中的二维码
	 *
	 * @return 二维码文字，失败时返回null
	 */
	private String decode(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			options.inSampleSize = 1;
			while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			int[] pixels = new int[w * h];
			bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
			bitmap.recycle();
			Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
			hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
			BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
			return new QRCodeReader().decode(binaryBitmap, hints).getText();
		} catch (Exception e) {
			// 图片读取失败、无二维码或校验失败都按未识别处理
			return null;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}

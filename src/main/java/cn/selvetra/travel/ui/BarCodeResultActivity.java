/*
 * Shows the text of a scanned code, handed over through the shared application map, in a TextView
 * whose text can be selected.
 */
package cn.selvetra.travel.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import cn.selvetra.travel.R;
import cn.selvetra.travel.SelvetraApplication;

public class BarCodeResultActivity extends BaseActivity {
	/**
	 * Key for the text in SelvetraApplication.mHashMap. It is public and static, so other classes
	 * can refer to the same key.
	 */
	public static String BARCODE_RESULT = "barcodeResult";
	private TextView vText;

	public BarCodeResultActivity() {
		super(R.layout.activity_barcode_result);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		vText = (TextView) findViewById(R.id.barcode_result);
	}

	@Override
	protected void init() {
		// Making the text selectable lets the user copy the result.
		vText.setTextIsSelectable(true);
		// When the key is missing, the view keeps its layout text. The entry is removed after it
		// is read, so it is shown only once.
		if (SelvetraApplication.mHashMap.containsKey(BARCODE_RESULT)) {
			String content = (String) SelvetraApplication.mHashMap.get(BARCODE_RESULT);
			vText.setText(content);
			SelvetraApplication.mHashMap.remove(BARCODE_RESULT);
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
	
	@Override
	protected void setListeners() {
	}
}

/*
 * Scans one barcode with the zxing camera view and returns its text to the caller under the
 * barCode extra with RESULT_OK. decodeSingle arms a single decode when the activity is created,
 * onResume and onPause start and stop the camera along with the activity, and barcodeResult sets
 * the result and finishes, so the caller gets at most one code per launch.
 */
package com.ixsario.kanghubao.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ixsario.kanghubao.R;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * 扫描二维码，结果放在barCode返回
 */
public class CaptureActivity extends AppCompatActivity implements BarcodeCallback {
    private DecoratedBarcodeView barcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        barcodeView = (DecoratedBarcodeView) findViewById(R.id.barcodeView);
        barcodeView.decodeSingle(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    @Override
    public void barcodeResult(BarcodeResult result) {
        setResult(RESULT_OK, new Intent().putExtra("barCode", result.getText()));
        finish();
    }
}

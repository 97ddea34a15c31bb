// Stand-in for the app maker's bank card scanner screen (a camera + OCR device): plain stand-in.
package com.fangliju.enterprise.cardscan.activity;

import android.app.Activity;
import android.os.Bundle;

/** Scans nothing: closes at once with RESULT_CANCELED. */
public class BankScanActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}

/*
 * Scanner screen extending the zxing-embedded CaptureActivity; onCreate only delegates to the
 * parent.
 */
package com.rendanix.dautomallbuycontract.util;

import android.os.Bundle;

import com.journeyapps.barcodescanner.CaptureActivity;

public class CustomZxing extends CaptureActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}

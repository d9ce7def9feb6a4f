/*
 * Activity that only runs the base onCreate and sets no layout.
 */
package com.yf.qf;

import android.app.Activity;
import android.os.Bundle;

public class WebInfo extends Activity{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
	}
}

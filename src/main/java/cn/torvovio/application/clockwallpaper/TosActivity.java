/*
 * Shows the terms screen from a layout. startTos opens it from any context, and the back icon
 * finishes it.
 */
package cn.torvovio.application.clockwallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.qb.ad.sdk.R;

public class TosActivity extends Activity
{
	public static void startTos(Context context) {
		Intent intent = new Intent(context, TosActivity.class);
		// A context that is not an activity has no task for the new screen to join, so the intent
		// needs FLAG_ACTIVITY_NEW_TASK for startActivity to succeed.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}// end if
		context.startActivity(intent);
	}// end startTos

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_tos);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}// end onCreate
}

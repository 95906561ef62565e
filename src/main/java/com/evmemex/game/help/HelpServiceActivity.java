/*
 * Help and customer-service screen: it shows the help_service layout, reports resume and pause to
 * MobclickAgent, and on the email click opens a mailto intent addressed to the email_name string,
 * with email_context as the body.
 */
package com.evmemex.game.help;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.evmemex.captcomm.R;
import com.mobclick.android.MobclickAgent;

/*
* 帮助与客服
*
*/
public class HelpServiceActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_service);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	//给客服发邮件
	public void onServiceEmailClicked(View v) {
		// ACTION_SENDTO with a mailto URI is answered only by email apps.
		Intent i = new Intent(Intent.ACTION_SENDTO,
				Uri.parse("mailto:" + getResources().getString(R.string.email_name)));
		i.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.email_context));
		startActivity(i);
	}
}

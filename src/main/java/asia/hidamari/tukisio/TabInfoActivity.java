/*
 * Info tab: each resume sets the info layout and makes the link image open a fixed web address
 * through an ACTION_VIEW intent.
 */
package asia.hidamari.tukisio;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

public class TabInfoActivity extends Activity{
	public static final String DISPLAY_NAME = "DISPLAY_NAME";

	@Override
	public void onResume() {
		super.onResume();
		setContentView(R.layout.info);
		// The listener is attached again each time the layout is rebuilt in onResume.
		ImageView iv = (ImageView)findViewById(R.id.link_pomotaka);
		iv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// URLを指定
				Uri uri = Uri.parse("http://appmaker.example/");
				// インテントを生成
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				// インテントを起動
				startActivity(i);
			}
		});	
	}
}

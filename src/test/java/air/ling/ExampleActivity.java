/*
 * Shows how a host Activity puts an AdBanner in its layout and reports the result in its title.
 */
package air.ling;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.quasaro.banner.AdBanner;
import com.quasaro.banner.RecevieAdListener;

/**
 * 例子：应用在自己的Activity中显示AdBanner
 */
public class ExampleActivity extends Activity implements RecevieAdListener {
	private AdBanner banner;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		banner = new AdBanner(this);
		layout.addView(banner);
		setContentView(layout);
		// The listener is set before the key, since setting the key starts the first request and
		// its result must reach this activity.
		banner.setRecevieAdListener(this);
		banner.setAppKey("demo");
	}

	public void onSucessedRecevieAd(AdBanner adBanner) {
		setTitle("ad received");
	}

	public void onFailedToRecevieAd(AdBanner adBanner) {
		setTitle("no ad");
	}

	protected void onDestroy() {
		banner.destroy();
		super.onDestroy();
	}
}

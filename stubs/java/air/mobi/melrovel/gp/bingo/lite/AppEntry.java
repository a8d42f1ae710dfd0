// Stand-in for the AIR activity that AIR generates for the app (AppEntry): it creates the activity wrapper
// that extensions reach and hands it its activity results.
package air.mobi.melrovel.gp.bingo.lite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.adobe.air.AndroidActivityWrapper;

public class AppEntry extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidActivityWrapper.CreateAndroidActivityWrapper(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AndroidActivityWrapper.GetAndroidActivityWrapper().onActivityResult(requestCode, resultCode, data);
	}
}

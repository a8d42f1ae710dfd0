// Stand-in for Adobe AIR's com.adobe.air.ActivityResultCallback: hears the AIR activity's activity results.
package com.adobe.air;

import android.content.Intent;

public interface ActivityResultCallback {
	void onActivityResult(int requestCode, int resultCode, Intent data);
}

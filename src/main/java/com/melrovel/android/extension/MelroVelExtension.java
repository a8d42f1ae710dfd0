package com.melrovel.android.extension;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * The extension's entry class: AIR instantiates it and asks it for the context.
 */
public class MelroVelExtension implements FREExtension {

	public void initialize() {
	}

	public FREContext createContext(String contextType) {
		return new MelroVelContext();
	}

	public void dispose() {
	}
}

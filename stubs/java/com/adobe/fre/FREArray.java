// Stand-in for Adobe AIR's com.adobe.fre.FREArray: an ActionScript array as the extension sees it.
package com.adobe.fre;

public class FREArray extends FREObject {

	private final FREObject[] mElements;

	private FREArray(int numElements) {
		super(null);
		mElements = new FREObject[numElements];
	}

	public static FREArray newArray(int numElements) throws FREWrongThreadException {
		return new FREArray(numElements);
	}

	public long getLength() throws FREInvalidObjectException, FREWrongThreadException {
		return mElements.length;
	}

	public FREObject getObjectAt(long index) throws FREInvalidObjectException, FREWrongThreadException {
		return mElements[(int) index];
	}

	public void setObjectAt(long index, FREObject value) throws FREInvalidObjectException, FREWrongThreadException {
		mElements[(int) index] = value;
	}
}

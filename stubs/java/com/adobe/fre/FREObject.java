// Stand-in for Adobe AIR's com.adobe.fre.FREObject: an ActionScript value as the extension sees it.
package com.adobe.fre;

public class FREObject {

	private final Object mValue;

	protected FREObject(Object value) {
		mValue = value;
	}

	/**
	 * In this stub newObject never throws FREWrongThreadException and works on any thread, unlike
	 * AIR, which throws it off the thread of the extension's call.
	 */
	public static FREObject newObject(String value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	public static FREObject newObject(boolean value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	public static FREObject newObject(int value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	public static FREObject newObject(double value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	public String getAsString() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
		return as(String.class);
	}

	public boolean getAsBool() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
		return as(Boolean.class);
	}

	public int getAsInt() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
		return as(Number.class).intValue();
	}

	public double getAsDouble() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
		return as(Number.class).doubleValue();
	}

	private <T> T as(Class<T> type) throws FRETypeMismatchException {
		if (!type.isInstance(mValue)) {
			throw new FRETypeMismatchException("not a " + type.getSimpleName() + ": " + mValue);
		}
		return type.cast(mValue);
	}

	@Override
	public String toString() {
		return String.valueOf(mValue);
	}
}

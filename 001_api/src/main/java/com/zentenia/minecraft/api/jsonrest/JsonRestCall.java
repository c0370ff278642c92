package com.zentenia.minecraft.api.jsonrest;

/**
 * A REST call to one URL; holds the address the request goes to.
 */
public class JsonRestCall {

	private final String url;

	/**
	 * @param url The Url the Request should go
	 */
	public JsonRestCall(String url) {
		// The value is stored as given, with no check for null or a malformed address.
		this.url = url;
	}
}

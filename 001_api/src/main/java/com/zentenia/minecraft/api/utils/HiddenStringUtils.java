package com.zentenia.minecraft.api.utils;

import java.nio.charset.StandardCharsets;

/**
 * Hides text in colour codes, e.g. data in an item's lore that the player doesn't see.
 * Every UTF-8 byte of the text becomes two hex digits, each written as a colour code (§ plus
 * digit); the codes are framed by a start and an end sequence of format codes, which never
 * appear among the digits.
 */
public class HiddenStringUtils {

	private static final String SEQUENCE_START = "§r§k§r";
	private static final String SEQUENCE_END = "§r§m§r";

	/**
	 * @param hiddenString the text to hide
	 * @return the text as invisible colour codes
	 */
	public String encodeString(String hiddenString) {
		StringBuilder encoded = new StringBuilder(SEQUENCE_START);
		for (byte b : hiddenString.getBytes(StandardCharsets.UTF_8)) {
			// The mask makes the byte unsigned, so -61 prints as "c3" and not as a negative
			// number. Every byte gives exactly two lowercase digits.
			String hex = String.format("%02x", b & 0xFF);
			encoded.append('§').append(hex.charAt(0)).append('§').append(hex.charAt(1));
		}
		return encoded.append(SEQUENCE_END).toString();
	}

	/**
	 * @param input a text, e.g. a lore line
	 * @return true if the text holds a hidden string
	 */
	public boolean hasHiddenString(String input) {
		return findHidden(input) != null;
	}

	/**
	 * @param input a text holding a hidden string
	 * @return the hidden text, or null if there is none
	 */
	public String extractHiddenString(String input) {
		String hex = findHidden(input);
		if (hex == null) {
			return null;
		}
		byte[] bytes = new byte[hex.length() / 2];
		// The hex length is always even, because the pattern in findHidden admits only pairs of
		// digits.
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return new String(bytes, StandardCharsets.UTF_8);
	}

	/**
	 * @return the hex digits between the start and the end sequence, or null if the text holds no
	 * well-formed hidden string
	 */
	private static String findHidden(String input) {
		if (input == null) {
			return null;
		}
		int start = input.indexOf(SEQUENCE_START);
		// The end sequence is searched only after the first start sequence. If the codes after
		// that start are not well-formed, the text counts as holding nothing, even if a later
		// start would match.
		int end = start < 0 ? -1 : input.indexOf(SEQUENCE_END, start + SEQUENCE_START.length());
		if (end < 0) {
			return null;
		}
		String codes = input.substring(start + SEQUENCE_START.length(), end);
		// An empty match is allowed, so "" encodes to just the two sequences and decodes back to
		// "". Only lowercase digits match, as "%02x" writes them.
		if (!codes.matches("(§[0-9a-f]§[0-9a-f])*")) {
			return null;
		}
		return codes.replace("§", "");
	}
}

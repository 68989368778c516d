/*
 * Encodes the UTF-8 bytes of a string as padded standard Base64 text.
 */
package com.prirero;

public class Base64
{

	public static String encodeString(String s)
	{
		return java.util.Base64.getEncoder().encodeToString(s.getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

}

package org.a.a.a.a;

import java.util.Base64;

/**
 * Stands in for an outside library's class shipped under the obfuscated name org.a.a.a.a.d (not
 * to be had): e() is the Base64 encoding that DigestUtils turns into the HTTP Basic credential.
 */
public class d {

	public static byte[] e(byte[] data) {
		return Base64.getEncoder().encode(data);
	}
}

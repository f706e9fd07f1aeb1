/*
 * Signs a string for a payment request. The Base64 PKCS#8 private key is decoded, the UTF-8 bytes
 * of the content are signed with SHA1withRSA, and the signature is returned as Base64. Any
 * failure, such as a malformed key, returns null.
 */
package com.evvovio.appplatform.pay;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import android.util.Base64;

public class Rsa {

	// SHA1withRSA 签名；privateKey 为 Base64 的 PKCS#8，结果 Base64，失败返回 null
	public static String sign(String content, String privateKey) {
		try {
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP keeps the encoded signature on one line with no line breaks.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}
}

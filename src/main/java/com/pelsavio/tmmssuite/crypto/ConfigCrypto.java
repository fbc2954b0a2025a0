/*
 * Turns config text into lowercase hex ciphertext and back. cipher splits the passphrase's 32-byte
 * SHA-256 digest into a 16-byte AES key and a 16-byte CBC IV; with the IV fixed by the passphrase,
 * encrypt is deterministic. decrypt reports every bad input as BadPaddingException.
 */
package com.pelsavio.tmmssuite.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the config file's pc keys and values with AES, keyed and initialised from the SHA-256
 * of the passphrase. The same input always gives the same hex text, so a key is found again by
 * encrypting its name.
 */
public class ConfigCrypto {

	private static Cipher cipher(int mode, String passphrase) throws GeneralSecurityException {
		byte[] digest = MessageDigest.getInstance("SHA-256")
				.digest(passphrase.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(Arrays.copyOf(digest, 16), "AES"),
				new IvParameterSpec(Arrays.copyOfRange(digest, 16, 32)));
		return cipher;
	}

	public static String encrypt(String passphrase, String text) {
		try {
			byte[] data = cipher(Cipher.ENCRYPT_MODE, passphrase)
					.doFinal(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder(data.length * 2);
			for (byte b : data) {
				// PKCS5 pads to whole 16-byte blocks: a 5-byte text gives 32 hex characters, a
				// 16-byte text 64.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (GeneralSecurityException e) {
			// Unchecked, since any text encrypts; only the platform's crypto setup can fail here.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A wrong passphrase or text that is not what encrypt gave throws BadPaddingException.
	 */
	public static String decrypt(String passphrase, String text) throws BadPaddingException {
		try {
			if (text.length() % 2 != 0) {
				throw new BadPaddingException("odd hex length");
			}
			byte[] data = new byte[text.length() / 2];
			for (int i = 0; i < data.length; i++) {
				// A non-hex pair throws NumberFormatException, which is rewrapped below.
				data[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
			}
			return new String(cipher(Cipher.DECRYPT_MODE, passphrase).doFinal(data),
					StandardCharsets.UTF_8);
		} catch (BadPaddingException e) {
			throw e;
		} catch (GeneralSecurityException | NumberFormatException e) {
			throw new BadPaddingException(e.toString());
		}
	}
}

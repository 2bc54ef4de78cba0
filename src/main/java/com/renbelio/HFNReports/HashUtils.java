package com.renbelio.HFNReports;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.HexFormat;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Checks passwords against stored PBKDF2 hashes of the form "iterations:saltHex:hashHex"
 * (PBKDF2WithHmacSHA256; the hash length is the length of hashHex).
 */
public class HashUtils {

	private HashUtils() {
	}

	/**
	 * False when the stored hash is not in the form above or does not match the password.
	 */
	public static boolean verifyPassword(String storedHash, String plain) throws NoSuchAlgorithmException, InvalidKeySpecException {
		String[] lvParts = storedHash.split(":");
		if (lvParts.length != 3) {
			return false;
		}
		// A non-numeric iteration count or bad hex throws rather than returning false.
		int lvIterations = Integer.parseInt(lvParts[0]);
		byte[] lvSalt = HexFormat.of().parseHex(lvParts[1]);
		byte[] lvHash = HexFormat.of().parseHex(lvParts[2]);

		// The key length in bits comes from the stored hash: a 32-byte hash asks for 256 bits.
		PBEKeySpec lvSpec = new PBEKeySpec(plain.toCharArray(), lvSalt, lvIterations, lvHash.length * 8);
		byte[] lvTest = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(lvSpec).getEncoded();
		// isEqual compares every byte regardless of where the first difference lies.
		return MessageDigest.isEqual(lvHash, lvTest);
	}
}

package es.seltedor.jaas.module.cert.verifier.afirma;

import java.util.Base64;

/**
 * Utilidad de codificación en base 64.
 *
 */
public class Base64Coder {

	/**
	 * Indica si los datos son un texto en base 64.
	 */
	public boolean isBase64Encoded(byte[] data) {
		try {
			Base64.getDecoder().decode(data);
			return true;
		} catch (IllegalArgumentException iae) {
			return false;
		}
	}

	/**
	 * Codifica los datos en base 64.
	 */
	public byte[] encodeBase64(byte[] data) {
		return Base64.getEncoder().encode(data);
	}
}

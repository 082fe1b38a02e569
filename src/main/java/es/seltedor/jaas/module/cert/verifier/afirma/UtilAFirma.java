package es.seltedor.jaas.module.cert.verifier.afirma;

import java.nio.charset.StandardCharsets;

/**
 * Utilidades para la validación de certificados con @firma.
 *
 */
public class UtilAFirma {

	private static final String PEM_HEADER = "-----BEGIN";

	private UtilAFirma() {
	}

	/**
	 * Quita a un certificado en formato PEM las líneas de cabecera y pie y los
	 * saltos de línea; cualquier otro contenido se devuelve sin cambios.
	 */
	public static byte[] deletePatternCertificateBase64Encoded(byte[] certificate) {
		String text = new String(certificate, StandardCharsets.ISO_8859_1);
		if (!text.trim().startsWith(PEM_HEADER)) {
			return certificate;
		}
		return text.replaceAll("-----(BEGIN|END)[^\\n]*-----", "").replaceAll("\\s", "")
				.getBytes(StandardCharsets.ISO_8859_1);
	}
}

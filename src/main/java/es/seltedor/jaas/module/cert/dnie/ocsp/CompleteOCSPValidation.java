package es.seltedor.jaas.module.cert.dnie.ocsp;

import es.seltedor.jaas.exception.ProcessAuthenticationException;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.ocsp.CertID;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;

/**
 * Consulta a un servidor OCSP el estado de un certificado.
 *
 * Como sólo se dispone del certificado, su identificador (CertID) se forma con
 * el SHA-1 del nombre de su emisor, su identificador de clave de autoridad (el
 * SHA-1 de la clave del emisor) y su número de serie. Sólo se acepta una
 * respuesta sobre ese identificador firmada por el emisor del certificado,
 * cuyo certificado viene en la propia respuesta.
 */
public class CompleteOCSPValidation {

	/** Certificado a comprobar */
	public X509Certificate certificateToCheck;
	/** URL del servidor OCSP */
	public String ocspResponder;

	private static final String CERTIFICADO_OK = "OK";
	private static final String CERTIFICADO_REVOCADO = "REVOCADO";
	private static final String CERTIFICADO_DESCONOCIDO = "DESCONOCIDO";

	/**
	 * Consulta el estado del certificado.
	 * @return "OK", "REVOCADO" o "DESCONOCIDO".
	 * @throws Exception si no se obtiene una respuesta OCSP satisfactoria.
	 */
	public String ejecutar() throws Exception {
		// id is kept so the CertID in the response can be compared with the one asked for.
		CertificateID id = new CertificateID(buildCertID());
		OCSPReq request = new OCSPReqBuilder().addRequest(id).build();

		HttpURLConnection connection = (HttpURLConnection) new URL(ocspResponder).openConnection();
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		// The DER-encoded request is sent in the body of an HTTP POST.
		connection.setRequestProperty("Content-Type", "application/ocsp-request");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(request.getEncoded());
		}
		OCSPResp response;
		try (InputStream in = connection.getInputStream()) {
			response = new OCSPResp(in);
		}
		// A status other than SUCCESSFUL carries no response object, so it is refused before one
		// is read.
		if (response.getStatus() != OCSPResp.SUCCESSFUL) {
			throw new ProcessAuthenticationException("RESPUESTA OCSP NO SATISFACTORIA: " + response.getStatus());
		}

		BasicOCSPResp basicResponse = (BasicOCSPResp) response.getResponseObject();
		// Only the first single response is read, since the request holds one certificate.
		SingleResp singleResponse = basicResponse.getResponses()[0];
		// Both checks are needed. An equal CertID ties the answer to this certificate, and the
		// signature ties it to its issuer.
		if (!singleResponse.getCertID().equals(id) || !isSignedByIssuer(basicResponse)) {
			throw new ProcessAuthenticationException("RESPUESTA OCSP NO VÁLIDA PARA EL CERTIFICADO");
		}
		CertificateStatus status = singleResponse.getCertStatus();
		// GOOD is compared by identity. Any status that is neither GOOD nor revoked gives
		// DESCONOCIDO.
		if (status == CertificateStatus.GOOD) {
			return CERTIFICADO_OK;
		} else if (status instanceof RevokedStatus) {
			return CERTIFICADO_REVOCADO;
		}
		return CERTIFICADO_DESCONOCIDO;
	}

	/**
	 * Indica si la respuesta está firmada con la clave de un certificado que
	 * viene en ella y que es el emisor del certificado a comprobar.
	 */
	private boolean isSignedByIssuer(BasicOCSPResp basicResponse) throws Exception {
		// If the response holds no certificates, nothing can be the issuer and the result is
		// false.
		for (X509CertificateHolder signer : basicResponse.getCerts()) {
			try {
				// A certificate counts as the issuer only if its key verifies the certificate to
				// check; others are skipped.
				certificateToCheck.verify(new JcaX509CertificateConverter().getCertificate(signer).getPublicKey());
			} catch (GeneralSecurityException e) {
				continue;
			}
			// The response must then be signed with that same certificate's key.
			if (basicResponse.isSignatureValid(new JcaContentVerifierProviderBuilder().build(signer))) {
				return true;
			}
		}
		return false;
	}

	private CertID buildCertID() throws Exception {
		// SHA-1 of the DER-encoded issuer name, matching the hash algorithm named in the CertID.
		byte[] issuerNameHash = MessageDigest.getInstance("SHA-1").digest(
				certificateToCheck.getIssuerX500Principal().getEncoded());
		// The issuer's key is not at hand, so its hash is taken from the authority key identifier.
		// The certificate must carry that extension.
		byte[] issuerKeyHash = AuthorityKeyIdentifier.getInstance(JcaX509ExtensionUtils.parseExtensionValue(
				certificateToCheck.getExtensionValue(Extension.authorityKeyIdentifier.getId()))).getKeyIdentifier();
		return new CertID(new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1, DERNull.INSTANCE),
				new DEROctetString(issuerNameHash), new DEROctetString(issuerKeyHash),
				new ASN1Integer(certificateToCheck.getSerialNumber()));
	}
}

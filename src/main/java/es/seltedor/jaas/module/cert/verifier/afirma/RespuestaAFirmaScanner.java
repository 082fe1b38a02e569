package es.seltedor.jaas.module.cert.verifier.afirma;

import es.seltedor.jaas.module.cert.verifier.afirma.entity.AFirmaExcepcion;
import es.seltedor.jaas.module.cert.verifier.afirma.entity.InfoCertificado;
import es.seltedor.jaas.module.cert.verifier.afirma.entity.ResultadoValidacion;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jdom.input.DOMBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Recorre la respuesta de @firma a la validación de un certificado
 * (mensajeSalida) y recoge su resultado y la información del certificado.
 *
 */
public class RespuestaAFirmaScanner {

	/** Respuesta de @firma */
	private Document document;
	/** Resultado de la validación */
	private String resultado;
	/** Descripción del resultado de la validación */
	private String descripcion;
	/** Campos de la información del certificado (idCampo, valorCampo) */
	private Map<String, String> campos = new LinkedHashMap<String, String>();

	public RespuestaAFirmaScanner(Document document) {
		this.document = document;
	}

	/**
	 * Recorre la respuesta.
	 * @throws AFirmaExcepcion si la respuesta contiene una excepción de @firma.
	 */
	public void visitDocument() throws AFirmaExcepcion {
		visitElement(document.getDocumentElement());
	}

	private void visitElement(Element element) throws AFirmaExcepcion {
		String name = element.getLocalName();
		if ("Excepcion".equals(name)) {
			throw AFirmaExcepcion.parseExcepcion(new DOMBuilder().build(element));
		} else if ("ResultadoValidacion".equals(name)) {
			resultado = getChildText(element, "resultado");
			descripcion = getChildText(element, "descripcion");
		} else if ("Campo".equals(name)) {
			campos.put(getChildText(element, "idCampo"), getChildText(element, "valorCampo"));
		}
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				visitElement((Element) child);
			}
		}
	}

	private static String getChildText(Element element, String name) {
		NodeList children = element.getElementsByTagNameNS("*", name);
		return children.getLength() > 0 ? children.item(0).getTextContent() : null;
	}

	/**
	 * @return la información del certificado contenida en la respuesta.
	 */
	public InfoCertificado rellenarCertificado() {
		InfoCertificado infoCertificado = new InfoCertificado();
		for (Map.Entry<String, String> campo : campos.entrySet()) {
			infoCertificado.setValueById(campo.getKey(), campo.getValue());
		}
		return infoCertificado;
	}

	/**
	 * @return el resultado de la validación contenido en la respuesta.
	 */
	public ResultadoValidacion getResultadoValidacion() {
		return new ResultadoValidacion(resultado, descripcion);
	}
}

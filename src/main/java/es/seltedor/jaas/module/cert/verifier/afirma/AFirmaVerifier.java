/*
 * Validates a user certificate through a remote validation web service. A fixed request template
 * is filled with the application id, the Base64 certificate in a CDATA section, the validation
 * mode and a request for certificate details, then sent through AFirmaClient. The XML response is
 * parsed with this instance's own DocumentBuilder and walked by RespuestaAFirmaScanner into a
 * ResultadoProcesamiento kept in a field. Calls must go initCertVerifier, isValid, retrieveID,
 * because retrieveID reads the identifier from that stored result and fails if isValid has
 * produced none.
 */
package es.seltedor.jaas.module.cert.verifier.afirma;

import es.seltedor.jaas.exception.ProcessAuthenticationException;
import es.seltedor.jaas.module.cert.verifier.CertVerifier;
import es.seltedor.jaas.module.cert.verifier.afirma.client.AFirmaClient;
import es.seltedor.jaas.module.cert.verifier.afirma.entity.InfoCertificado;
import es.seltedor.jaas.module.cert.verifier.afirma.entity.ResultadoProcesamiento;
import es.seltedor.jaas.module.cert.verifier.afirma.entity.ResultadoValidacion;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.axis.utils.XMLUtils;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

public class AFirmaVerifier implements CertVerifier {
	
	/** Certificado de usuario a validar */
	private X509Certificate cert;
	/** Opciones de configuracion */
	private Map<String, ?> options;
	/** Constante para el parametro obtenerInformación*/
	private static final String OBTAIN_INFO_VALUE = "true";
	/** Parser XML del verificador */
	private DocumentBuilder db = null;

	/** Constante con la estructura XML de la petición */
	private static final String CERTIFICATE_VALIDATION_REQUEST = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<mensajeEntrada xmlns=\"https://afirmaws/ws/validacion\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:SchemaLocation=\"https://localhost/afirmaws/xsd/mvalidacion/ws.xsd\">"
			+ "<peticion>ValidarCertificado</peticion>"
			+ "<versionMsg>1.0</versionMsg>"
			+ "<parametros>"
			+ "<idAplicacion/>"
			+ "<certificado/>"
			+ "<modoValidacion/>"
			+ "<obtenerInfo/>"
			+ "</parametros>"
			+ "</mensajeEntrada>";
 
	/** Utilidad de encoding a base 64*/
	public Base64Coder base64Coder = new Base64Coder();
	
	/** Resultado del procesamiento de la validación del certificado */
 	private ResultadoProcesamiento resProcesamiento = null;
	
	{
	      // Instance initializer that gives each verifier its own parser, built once and reused
	      // for the request template and every response; namespace awareness matches the
	      // namespaced template, and comments are dropped while parsing.
	      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	      dbf.setNamespaceAware(true);
	      dbf.setIgnoringComments(true);
	      /* Evitar la resolucion de entidades externas en las respuestas */
	      try{
	        // If the parser does not support these features, the error is only printed and the
	        // parser is still built with its defaults.
	        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	      }
	      catch(Exception e){
	        e.printStackTrace();
	      }
	      try{
	        // A failure here aborts construction with IllegalStateException, so no verifier exists
	        // without a parser.
	        db = dbf.newDocumentBuilder();
	      }
	      catch(Exception e){
	        System.err.println("Error en inicialización");
	        throw new IllegalStateException("ERROR EN LA INICIALIZACIÓN DEL PARSER XML", e);
	      }
	}
	
	public void initCertVerifier(X509Certificate cert, Map<String, ?> options) {
		this.cert = cert;
		this.options = options;
	}

	public boolean isValid() throws ProcessAuthenticationException {
		try{
			if(cert == null || options == null){
				throw new ProcessAuthenticationException("NO SE HA INICIALIZADO CORRECTAMENTE EL VERIFICADOR");
			}
			/* Generecion de la petición para el WebService */
			Document xmlMessage = buildXMLPeticion();

			/* Validar el certificado contra AFirma */
			AFirmaClient aFirmaClient = new AFirmaClient(options);
			String strXMLResponse = aFirmaClient.invokeWebService(XMLUtils.DocumentToString(xmlMessage));
			System.out.println("RESPUESTA WEBSERVICE" + strXMLResponse);
			// Stored before the result code is checked, so it keeps the parsed response even when
			// the code below throws for a rejected certificate.
			resProcesamiento=traducirRespuesta(strXMLResponse);
			// traducirRespuesta turns every failure into a null return, so any parse or scan error
			// surfaces here as this single generic message.
			if(resProcesamiento == null){
				throw new ProcessAuthenticationException("ERROR EN EL TRATAMIENTO DEL CERTIFICADO");
			}
			// A result code of "0" means the certificate was accepted; any other code C with
			// description D is thrown with the message "C-D".
			if(!resProcesamiento.getResultadoValidacion().getResultado().equals("0")){
				throw new ProcessAuthenticationException(resProcesamiento.getResultadoValidacion().getResultado()+"-"+resProcesamiento.getResultadoValidacion().getDescripcion());
			}
			return true;

		}
        catch (CertificateEncodingException cee) {
            throw new ProcessAuthenticationException("NO SE HA PODIDO RECUPERAR EL CERTIFICADO CODIFICADO", cee);
        } 
	}

	public String retrieveID() throws ProcessAuthenticationException {
		String id = null;
		if(resProcesamiento==null){
			throw new ProcessAuthenticationException("INTENTO DE OBTENCIÓN DE INFORMACIÓN DEL CERTIFICADO SIN HABER REALIZADO LA VERIFICACIÓN");
		}
		// getNifcif is preferred, getNifResponsable is tried only when it returns null, and the
		// call fails when both are null.
		id=resProcesamiento.getInfoCertificado().getNifcif();
		if(id==null) 
		{
			id=resProcesamiento.getInfoCertificado().getNifResponsable();
		}
		if(id==null) {
			throw new ProcessAuthenticationException("NO SE HA OBTENIDO NINGÚN IDENTIFICADOR DE LA VALIDACIÓN");
		}
		return id;
	}
	
	/**
	 * 
	 * Metodo que construye XML con los datos para invocar el WS de Afirma para validar el certificado
	 */
	private Document buildXMLPeticion() throws CertificateEncodingException,ProcessAuthenticationException {
		try{
			// The DER encoding of the certificate; if it cannot be produced, the outer handler
			// wraps that error like any other.
			byte[] certificadoValidar = cert.getEncoded();
			/* Transformar el certificado a Base64 */
			try{
				certificadoValidar = UtilAFirma.deletePatternCertificateBase64Encoded(certificadoValidar);
		        // Encoding happens only when the bytes are not already Base64, so input that
		        // already is Base64 is not encoded a second time.
		        if(!base64Coder.isBase64Encoded(certificadoValidar)){
		        	System.out.println(" > El certificado no se encuentra en Base 64. Codificando...");
		        	certificadoValidar = base64Coder.encodeBase64(certificadoValidar);
		        }
		      }catch(Exception e){
		        e.printStackTrace();
		        throw e;
		      }

			// The template is parsed anew on each call, so values appended by an earlier request
			// never accumulate in its nodes.
			Document certificateValidationRequest = db.parse(new ByteArrayInputStream(CERTIFICATE_VALIDATION_REQUEST.getBytes("UTF-8")));	
			/* Obtenemos los nodos del XML de petición */
			NodeList aplicationNode = certificateValidationRequest.getElementsByTagName("idAplicacion");
			// item(0) relies on each placeholder tag appearing exactly once in the template, and
			// the option values go in as plain text nodes.
			Text aplicationValueNode = certificateValidationRequest.createTextNode((String)options.get("idAplicacion"));
			aplicationNode.item(0).appendChild(aplicationValueNode);
			
			System.out.println("INFOMACION QUE PARECE NO PROCESAR");
			System.out.println(options.get("modoValidacion"));
			System.out.println(options.get("idAplicacion"));

			NodeList certificateNode = certificateValidationRequest.getElementsByTagName("certificado");
			// The Base64 bytes are turned back into a String with the platform default charset
			// before being wrapped in CDATA.
			CDATASection certificateValueNode = certificateValidationRequest.createCDATASection(new String(certificadoValidar));
			certificateNode.item(0).appendChild(certificateValueNode);
			
			NodeList validationModeNode = certificateValidationRequest.getElementsByTagName("modoValidacion");
			Text validationModeValueNode = certificateValidationRequest.createTextNode((String)options.get("modoValidacion"));
			validationModeNode.item(0).appendChild(validationModeValueNode);
			
			NodeList certificateInfoNode = certificateValidationRequest.getElementsByTagName("obtenerInfo");
			// Always "true", which asks the service to return the certificate details that
			// retrieveID reads later.
			Text certificateInfoValueNode = certificateValidationRequest.createTextNode(OBTAIN_INFO_VALUE);
			certificateInfoNode.item(0).appendChild(certificateInfoValueNode);
		    
		    System.out.println("CERTIFICADO=" + XMLUtils.DocumentToString(certificateValidationRequest));
			return certificateValidationRequest;
		}
		catch (Exception e){
			// Every failure in building the request leaves this method as a
			// ProcessAuthenticationException with the cause attached.
			e.printStackTrace();
			throw new ProcessAuthenticationException("ERROR AL GENERAR LA PETICIÓN DE VALIDACIÓN DEL CERTIFICADO", e);
		}
	}
	
	/**
	 * Parses the UTF-8 response, runs the scanner over the whole document and pairs the
	 * certificate info with the validation result.
	 */
	public ResultadoProcesamiento traducirRespuesta(String strXMLResponse){
		ResultadoProcesamiento resultado=null;
		try {
			try{
				Document respuesta = db.parse(new ByteArrayInputStream(strXMLResponse.getBytes("UTF-8")));
				 Element elemento=respuesta.getDocumentElement();
			      System.out.println("1");
			      // normalize merges adjacent text nodes below the root, so each element's text is
			      // read as a single node.
			      elemento.normalize();
			      System.out.println("2");
			      RespuestaAFirmaScanner scanner=new RespuestaAFirmaScanner(respuesta);
			      scanner.visitDocument();
			      System.out.println("3");
			      InfoCertificado infoCertificado=scanner.rellenarCertificado();
			      ResultadoValidacion resValidacion=scanner.getResultadoValidacion();
			      
			      System.out.println("He traducido la respuesta");
			      resultado=new ResultadoProcesamiento(infoCertificado,resValidacion);
			      return resultado;
			}catch (SAXException ex) {
				ex.printStackTrace();
				throw new ProcessAuthenticationException("ERROR EN EL TRATAMIENTO DEL CERTIFICADO");
			}catch(IOException ex){
				ex.printStackTrace();
				throw new ProcessAuthenticationException("ERROR EN EL TRATAMIENTO DEL CERTIFICADO");
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return resultado;
	}

}

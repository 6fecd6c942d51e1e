package net.belsavia.ehelpdesk.stubs.sso;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for a SAML 2.0 identity provider, for trying the "saml" single sign-on type on this machine.
 * It has no login form and no accounts: it answers every AuthnRequest (HTTP-Redirect binding, at /sso)
 * at once with a Response whose assertion, signed with a key made at start, names one configured
 * person by email address (attributes email, firstName, lastName), posted back to the requester's
 * assertion consumer URL by a self-submitting form. Its metadata, to upload into the SAML profile,
 * is at /metadata.
 *
 * Start: java -cp stubs/sso-servers/target/classes net.belsavia.ehelpdesk.stubs.sso.SamlIdpServer 8083 jane@example.com Jane Doe
 * (port, email, first name, last name).
 */
public class SamlIdpServer {

    private static final String KEY_PASSWORD = "idp-secret";

    private final HttpServer server;
    private final String email;
    private final String firstName;
    private final String lastName;
    private PrivateKey privateKey;
    private X509Certificate certificate;

    public SamlIdpServer(int port, String email, String firstName, String lastName) throws Exception {
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        makeSigningKey();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/metadata", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                CasServer.send(exchange, 200, "application/samlmetadata+xml", getMetadata());
            }
        });
        server.createContext("/sso", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    Map<String, String> query = CasServer.query(exchange);
                    Element request = parse(inflate(query.get("SAMLRequest")));
                    String consumerUrl = request.getAttribute("AssertionConsumerServiceURL");
                    String response = Base64.getEncoder().encodeToString(
                            buildResponse(request.getAttribute("ID"), consumerUrl, issuerOf(request)).getBytes("UTF-8"));
                    String relayState = query.get("RelayState");
                    CasServer.send(exchange, 200, "text/html", "<html><body onload=\"document.forms[0].submit()\">"
                            + "<form method=\"post\" action=\"" + consumerUrl + "\">"
                            + "<input type=\"hidden\" name=\"SAMLResponse\" value=\"" + response + "\"/>"
                            + (relayState == null ? "" : "<input type=\"hidden\" name=\"RelayState\" value=\"" + relayState + "\"/>")
                            + "<input type=\"submit\" value=\"Continue\"/></form></body></html>");
                } catch (Exception e) {
                    CasServer.send(exchange, 400, "text/plain", "bad AuthnRequest: " + e);
                }
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getEntityId() {
        return "http://127.0.0.1:" + getPort() + "/idp";
    }

    public String getMetadata() {
        try {
            return "<md:EntityDescriptor xmlns:md=\"urn:oasis:names:tc:SAML:2.0:metadata\" entityID=\"" + getEntityId() + "\">"
                    + "<md:IDPSSODescriptor protocolSupportEnumeration=\"urn:oasis:names:tc:SAML:2.0:protocol\">"
                    + "<md:KeyDescriptor use=\"signing\"><ds:KeyInfo xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\"><ds:X509Data><ds:X509Certificate>"
                    + Base64.getEncoder().encodeToString(certificate.getEncoded())
                    + "</ds:X509Certificate></ds:X509Data></ds:KeyInfo></md:KeyDescriptor>"
                    + "<md:NameIDFormat>urn:oasis:names:tc:SAML:1.1:nameid-format:emailAddress</md:NameIDFormat>"
                    + "<md:SingleSignOnService Binding=\"urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect\" Location=\"http://127.0.0.1:"
                    + getPort() + "/sso\"/>"
                    + "</md:IDPSSODescriptor></md:EntityDescriptor>";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void makeSigningKey() throws Exception {
        File keystore = File.createTempFile("saml-idp", ".jks");
        keystore.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool",
                "-genkeypair", "-alias", "idp", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=saml-idp-stand-in",
                "-validity", "365", "-storetype", "JKS", "-keystore", keystore.getPath(),
                "-storepass", KEY_PASSWORD, "-keypass", KEY_PASSWORD).redirectErrorStream(true).start();
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, KEY_PASSWORD.toCharArray());
        }
        keystore.delete();
        privateKey = (PrivateKey) ks.getKey("idp", KEY_PASSWORD.toCharArray());
        certificate = (X509Certificate) ks.getCertificate("idp");
    }

    private String buildResponse(String requestId, String consumerUrl, String audience) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        String issueInstant = format.format(new Date(now));
        String notOnOrAfter = format.format(new Date(now + 5 * 60 * 1000));
        String assertionId = "_" + UUID.randomUUID();
        String xml = "<samlp:Response xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\" xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\""
                + " ID=\"_" + UUID.randomUUID() + "\" Version=\"2.0\" IssueInstant=\"" + issueInstant + "\""
                + " Destination=\"" + consumerUrl + "\" InResponseTo=\"" + requestId + "\">"
                + "<saml:Issuer>" + getEntityId() + "</saml:Issuer>"
                + "<samlp:Status><samlp:StatusCode Value=\"urn:oasis:names:tc:SAML:2.0:status:Success\"/></samlp:Status>"
                + "<saml:Assertion ID=\"" + assertionId + "\" Version=\"2.0\" IssueInstant=\"" + issueInstant + "\">"
                + "<saml:Issuer>" + getEntityId() + "</saml:Issuer>"
                + "<saml:Subject><saml:NameID Format=\"urn:oasis:names:tc:SAML:1.1:nameid-format:emailAddress\">" + email + "</saml:NameID>"
                + "<saml:SubjectConfirmation Method=\"urn:oasis:names:tc:SAML:2.0:cm:bearer\">"
                + "<saml:SubjectConfirmationData InResponseTo=\"" + requestId + "\" NotOnOrAfter=\"" + notOnOrAfter
                + "\" Recipient=\"" + consumerUrl + "\"/></saml:SubjectConfirmation></saml:Subject>"
                + "<saml:Conditions NotBefore=\"" + issueInstant + "\" NotOnOrAfter=\"" + notOnOrAfter + "\">"
                + "<saml:AudienceRestriction><saml:Audience>" + audience + "</saml:Audience></saml:AudienceRestriction></saml:Conditions>"
                + "<saml:AuthnStatement AuthnInstant=\"" + issueInstant + "\" SessionIndex=\"" + assertionId + "\">"
                + "<saml:AuthnContext><saml:AuthnContextClassRef>urn:oasis:names:tc:SAML:2.0:ac:classes:PasswordProtectedTransport"
                + "</saml:AuthnContextClassRef></saml:AuthnContext></saml:AuthnStatement>"
                + "<saml:AttributeStatement>" + attribute("email", email) + attribute("firstName", firstName)
                + attribute("lastName", lastName) + "</saml:AttributeStatement>"
                + "</saml:Assertion></samlp:Response>";
        Document document = parse(xml).getOwnerDocument();
        Element assertion = (Element) document.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "Assertion").item(0);
        assertion.setIdAttribute("ID", true);
        sign(assertion, assertionId);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(out));
        return out.toString("UTF-8");
    }

    private void sign(Element assertion, String assertionId) throws Exception {
        XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
        Reference reference = factory.newReference("#" + assertionId, factory.newDigestMethod(DigestMethod.SHA256, null),
                Arrays.asList(factory.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null),
                        factory.newTransform(CanonicalizationMethod.EXCLUSIVE, (TransformParameterSpec) null)), null, null);
        SignedInfo signedInfo = factory.newSignedInfo(
                factory.newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE, (C14NMethodParameterSpec) null),
                factory.newSignatureMethod("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", null),
                Collections.singletonList(reference));
        KeyInfoFactory keyInfoFactory = factory.getKeyInfoFactory();
        KeyInfo keyInfo = keyInfoFactory.newKeyInfo(Collections.singletonList(
                keyInfoFactory.newX509Data(Collections.singletonList(certificate))));
        DOMSignContext context = new DOMSignContext(privateKey, assertion,
                assertion.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "Subject").item(0));
        context.setDefaultNamespacePrefix("ds");
        factory.newXMLSignature(signedInfo, keyInfo).sign(context);
    }

    private static String attribute(String name, String value) {
        return "<saml:Attribute Name=\"" + name + "\" NameFormat=\"urn:oasis:names:tc:SAML:2.0:attrname-format:basic\">"
                + "<saml:AttributeValue xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xsi:type=\"xs:string\">" + value + "</saml:AttributeValue></saml:Attribute>";
    }

    private static String issuerOf(Element request) {
        return request.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "Issuer").item(0).getTextContent().trim();
    }

    private static String inflate(String samlRequest) throws IOException {
        InputStream in = new InflaterInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(samlRequest)), new Inflater(true));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static Element parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8083;
        SamlIdpServer server = new SamlIdpServer(port, args.length > 1 ? args[1] : "jane@example.com",
                args.length > 2 ? args[2] : "Jane", args.length > 3 ? args[3] : "Doe");
        server.start();
        System.out.println("SAML identity provider " + server.getEntityId() + ", metadata http://127.0.0.1:" + server.getPort() + "/metadata");
        Thread.currentThread().join();
    }
}

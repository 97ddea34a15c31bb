/*
 * Builds the SOAP request text by hand from the SoapObject set with setOutputSoapObject, and reads
 * answers with regular expressions instead of an XML parser. Both toXml and parse need bodyOut set
 * first: toXml takes the element name and namespace from it, and parse searches for that name plus
 * "Result". A faultstring anywhere in the answer takes priority over any result. Only the first
 * matching result element is used, and its text is unescaped into response.
 */
package brivario.project.rentalhouse.app.serialization;

import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A SOAP 1.1 envelope: writes the outgoing call as XML and reads back the text of the
 * {Method}Result element of the answer.
 */
public class SoapSerializationEnvelope {

    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** Arguments are written in the method's namespace, as .NET services expect. */
    public boolean dotNet;
    private final int version;
    private SoapObject bodyOut;
    /**
     * Null until parse succeeds; it is an empty string when the result element is self-closing or
     * empty.
     */
    private Object response;

    public SoapSerializationEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        bodyOut = soapObject;
    }

    public Object getResponse() {
        return response;
    }

    /** The request document. */
    public String toXml() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>")
                .append('<').append(bodyOut.name).append(" xmlns=\"").append(bodyOut.namespace).append("\">");
        for (Map.Entry<String, Object> p : bodyOut.properties.entrySet()) {
            // With dotNet false, each argument gets an empty xmlns, so it belongs to no namespace
            // instead of inheriting the method's; the closing tag always uses the bare name.
            String name = dotNet ? p.getKey() : p.getKey() + " xmlns=\"\"";
            // Values go through String.valueOf, so a null argument is sent as the text "null".
            xml.append('<').append(name).append('>').append(escape(String.valueOf(p.getValue())))
                    .append("</").append(p.getKey()).append('>');
        }
        return xml.append("</").append(bodyOut.name).append("></soap:Body></soap:Envelope>").toString();
    }

    /** Takes the result out of the answer; a fault or an answer without result throws. */
    public void parse(String xml) throws IOException {
        Matcher fault = Pattern.compile("<(\\w+:)?faultstring[^>]*>(.*?)</", Pattern.DOTALL).matcher(xml);
        if (fault.find()) {
            throw new IOException(unescape(fault.group(2)));
        }
        String tag = bodyOut.name + "Result";
        // Matches an optional prefix, optional attributes, then either a self-closing tag or
        // content up to the matching close tag. For a method GetBill, it finds
        // <GetBillResult>…</GetBillResult>, or <GetBillResult/>, which yields an empty response.
        Matcher m = Pattern.compile("<(\\w+:)?" + tag + "(\\s[^>]*)?(/>|>(.*?)</(\\w+:)?" + tag + ">)",
                Pattern.DOTALL).matcher(xml);
        if (!m.find()) {
            throw new IOException("SOAP " + version + ": no " + tag + " in the answer");
        }
        response = m.group(4) == null ? "" : unescape(m.group(4));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String unescape(String s) {
        // &amp; is replaced last, so text such as &amp;lt; becomes &lt; and not <.
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
                .replace("&amp;", "&");
    }
}

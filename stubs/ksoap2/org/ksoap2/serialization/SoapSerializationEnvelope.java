/*
 * Stand-in for ksoap2's SoapSerializationEnvelope (SOAP 1.1, the version util/ConnSoap asks for).
 * It writes the request body from the SoapObject it is given and holds the parsed response, whose
 * first result element getResponse() returns as a SoapPrimitive.
 */
package org.ksoap2.serialization;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.StringReader;

public class SoapSerializationEnvelope {

    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public boolean dotNet;
    Object bodyOut;
    Object bodyIn;

    /**
     * The version argument is ignored and the SOAP 1.1 envelope namespace is always written;
     * ksoap2 uses the version to choose that namespace.
     */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    public Object getResponse() {
        return bodyIn;
    }

    /** The request document, properties qualified by the method's namespace when dotNet is set. */
    public String writeRequest() {
        SoapObject request = (SoapObject) bodyOut;
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>")
                .append('<').append(request.name).append(" xmlns=\"").append(escape(request.namespace)).append("\">");
        for (String[] property : request.properties) {
            sb.append('<').append(property[0]);
            if (!dotNet) {
                sb.append(" xmlns=\"\"");
            }
            if (property[1] == null) {
                sb.append(" xsi:nil=\"true\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" />");
            } else {
                sb.append('>').append(escape(property[1])).append("</").append(property[0]).append('>');
            }
        }
        return sb.append("</").append(request.name).append("></soap:Body></soap:Envelope>").toString();
    }

    /** Reads a response document: the first child of the body's response element becomes bodyIn. */
    public void parseResponse(String xml) throws XmlPullParserException, IOException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser xpp = factory.newPullParser();
        xpp.setInput(new StringReader(xml));
        int depthOfBody = -1;
        bodyIn = null;
        for (int event = xpp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xpp.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            if (depthOfBody < 0) {
                if ("Body".equals(xpp.getName()) && ENV.equals(xpp.getNamespace())) {
                    depthOfBody = xpp.getDepth();
                }
            } else if (xpp.getDepth() == depthOfBody + 1 && "Fault".equals(xpp.getName())) {
                throw new IOException("SOAP fault: " + readFault(xpp));
            } else if (xpp.getDepth() == depthOfBody + 2) {
                String namespace = xpp.getNamespace();
                String name = xpp.getName();
                // Only the first result element is kept, whereas ksoap2's getResponse returns a
                // Vector of all results when a response has several.
                bodyIn = new SoapPrimitive(namespace, name, xpp.nextText());
                return;
            }
        }
    }

    private static String readFault(XmlPullParser xpp) throws XmlPullParserException, IOException {
        int depth = xpp.getDepth();
        for (int event = xpp.next(); !(event == XmlPullParser.END_TAG && xpp.getDepth() == depth); event = xpp.next()) {
            if (event == XmlPullParser.START_TAG && "faultstring".equals(xpp.getName())) {
                return xpp.nextText();
            }
        }
        return "";
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

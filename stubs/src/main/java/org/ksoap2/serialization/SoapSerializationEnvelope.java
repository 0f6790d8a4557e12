/*
 * Stand-in for ksoap2-android's SoapSerializationEnvelope (not served by Maven Central): writes bodyOut
 * as a SOAP 1.1 or 1.2 envelope and reads the reply's body element into bodyIn.
 */
package org.ksoap2.serialization;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class SoapSerializationEnvelope {

    public static final int VER11 = 110;
    public static final int VER12 = 120;

    public Object bodyOut;
    public Object bodyIn;
    /**
     * dotNet is never read in this stub, unlike ksoap2, which uses it when writing the body.
     */
    public boolean dotNet;
    public final int version;

    public SoapSerializationEnvelope(int version) {
        this.version = version;
    }

    public String envelopeNamespace() {
        return version == VER12 ? "http://www.w3.org/2003/05/soap-envelope"
                : "http://schemas.xmlsoap.org/soap/envelope/";
    }

    public String toXml() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<soap:Envelope xmlns:soap=\"").append(envelopeNamespace()).append("\"><soap:Body>");
        write(sb, (SoapObject) bodyOut, true);
        return sb.append("</soap:Body></soap:Envelope>").toString();
    }

    private void write(StringBuilder sb, SoapObject o, boolean top) {
        sb.append('<').append(o.getName());
        if (top && o.getNamespace() != null) {
            sb.append(" xmlns=\"").append(escape(o.getNamespace())).append('"');
        }
        sb.append('>');
        for (int i = 0; i < o.values.size(); i++) {
            Object v = o.values.get(i);
            if (v instanceof SoapObject) {
                write(sb, (SoapObject) v, false);
            } else {
                String n = o.names.get(i);
                sb.append('<').append(n).append('>').append(escape(String.valueOf(v))).append("</").append(n).append('>');
            }
        }
        sb.append("</").append(o.getName()).append('>');
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Reads the envelope; the first element inside Body becomes bodyIn. */
    public void parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG && "Body".equals(parser.getName())) {
                while ((event = parser.next()) != XmlPullParser.START_TAG) {
                    if (event == XmlPullParser.END_DOCUMENT) {
                        return;
                    }
                }
                // A SOAP Fault element ends up here as a plain SoapObject or string, unlike
                // ksoap2, which turns a Fault in the body into a SoapFault.
                bodyIn = readElement(parser);
                return;
            }
            event = parser.next();
        }
    }

    /** An element with child elements becomes a SoapObject; a leaf element its text. */
    private static Object readElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        SoapObject o = new SoapObject(parser.getNamespace(), parser.getName());
        StringBuilder text = new StringBuilder();
        boolean hasChildren = false;
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                hasChildren = true;
                String name = parser.getName();
                o.addProperty(name, readElement(parser));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        return hasChildren ? o : text.toString();
    }
}

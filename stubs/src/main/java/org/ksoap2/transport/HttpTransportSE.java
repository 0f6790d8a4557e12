/*
 * Stand-in for ksoap2-android's HttpTransportSE (not served by Maven Central): POSTs the envelope to the
 * service URL with the SOAP action and parses the reply into the envelope.
 */
package org.ksoap2.transport;

import android.util.Xml;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {

    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
        byte[] body = envelope.toXml().getBytes("UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(20000);
        conn.setReadTimeout(20000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        // No Accept-Encoding gzip header is sent and a gzip reply is not unpacked here, unlike
        // ksoap2's HttpTransportSE, which asks for and handles gzip.
        if (envelope.version == SoapSerializationEnvelope.VER12) {
            conn.setRequestProperty("Content-Type", "application/soap+xml;charset=utf-8;action=\"" + soapAction + "\"");
        } else {
            conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            conn.setRequestProperty("SOAPAction", soapAction);
        }
        OutputStream out = conn.getOutputStream();
        out.write(body);
        out.close();
        if (conn.getResponseCode() != 200) {
            throw new IOException("HTTP request failed, HTTP status: " + conn.getResponseCode());
        }
        InputStream in = conn.getInputStream();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(in, "UTF-8");
            envelope.parse(parser);
        } finally {
            in.close();
            conn.disconnect();
        }
    }
}

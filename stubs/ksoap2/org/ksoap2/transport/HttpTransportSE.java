/*
 * Stand-in for ksoap2's HttpTransportSE, which no registry serves: a small working replacement.
 * call() posts the envelope's request as a SOAP 1.1 envelope with the SOAPAction header and reads
 * the reply into bodyIn: a SoapObject holding the response element's children, or a SoapFault.
 *
 * The system property soap.endpoint (for example http://127.0.0.1:8080) points every call at
 * that server, keeping the URL's path; without it a call goes to the URL as given.
 */
package org.ksoap2.transport;

import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Unlike ksoap2, this transport writes each property as bare text with no i:type attribute,
 * whatever implicitTypes holds. It always uses the SOAP 1.1 envelope, whatever version the
 * envelope was built with.
 */
public class HttpTransportSE {
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    private final String url;
    private final int timeout;
    /** Set by callers; this replacement keeps no dumps. */
    public boolean debug;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        byte[] request = writeRequest(envelope).getBytes(StandardCharsets.UTF_8);
        URL target = new URL(url);
        String endpoint = System.getProperty("soap.endpoint");
        if (endpoint != null && !endpoint.isEmpty()) {
            // ksoap2 itself reads no soap.endpoint property and always posts to the URL it was
            // given; here a set value replaces scheme, host and port, while the path from getFile
            // stays.
            target = new URL(endpoint + target.getFile());
        }
        HttpURLConnection connection = (HttpURLConnection) target.openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        try {
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request);
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] reply = in == null ? new byte[0] : readAll(in);
            if (status != 200 && status != 500) {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
            envelope.bodyIn = readReply(new String(reply, StandardCharsets.UTF_8));
        } finally {
            connection.disconnect();
        }
    }

    private static String writeRequest(SoapEnvelope envelope) {
        SoapObject body = (SoapObject) envelope.bodyOut;
        boolean dotNet = envelope instanceof SoapSerializationEnvelope
                && ((SoapSerializationEnvelope) envelope).dotNet;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<v:Envelope xmlns:v=\"").append(SoapEnvelope.ENV)
                .append("\" xmlns:i=\"").append(XSI).append("\"><v:Body>");
        String element = dotNet ? body.getName() : "n0:" + body.getName();
        xml.append('<').append(element).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
                .append(escape(body.getNamespace())).append("\">");
        for (int i = 0; i < body.getPropertyCount(); i++) {
            String name = body.getPropertyName(i);
            Object value = body.getProperty(i);
            if (value == null) {
                xml.append('<').append(name).append(" i:nil=\"true\" />");
            } else {
                xml.append('<').append(name).append('>').append(escape(value.toString()))
                        .append("</").append(name).append('>');
            }
        }
        return xml.append("</").append(element).append("></v:Body></v:Envelope>").toString();
    }

    /** The Body's first element: a Fault becomes a SoapFault, any other a SoapObject. */
    private static Object readReply(String reply) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new java.io.StringReader(reply));
        while (!(parser.next() == XmlPullParser.START_TAG && "Body".equals(parser.getName())
                && SoapEnvelope.ENV.equals(parser.getNamespace()))) {
            if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new IOException("No SOAP Body in the reply");
            }
        }
        parser.nextTag();
        boolean fault = "Fault".equals(parser.getName()) && SoapEnvelope.ENV.equals(parser.getNamespace());
        SoapObject response = new SoapObject(parser.getNamespace(), parser.getName());
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            // nextText accepts only text content, so a reply child that holds elements makes the
            // parser throw, where ksoap2 would nest it as a SoapObject; text children stay plain
            // Strings here rather than ksoap2's SoapPrimitive.
            response.addProperty(name, parser.nextText());
        }
        if (fault) {
            return new SoapFault(response.getPropertyAsString("faultstring"));
        }
        return response;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

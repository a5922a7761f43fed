// A stand-in for ksoap2's HttpTransportSE, because the ksoap2 library can't be had here:
// it posts a SOAP 1.1 request through HttpURLConnection and reads the reply with XmlPull.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class HttpTransportSE {
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 20000;
	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	/**
	 * Sends envelope.bodyOut and sets envelope.bodyIn to the reply. Throws IOException when
	 * the service can't be reached or answers with an HTTP status other than 200 or 500.
	 */
	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		envelope.bodyIn = null;
		byte[] body = request((SoapObject) envelope.bodyOut).getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			int status = conn.getResponseCode();
			InputStream in = status == 500 ? conn.getErrorStream()
					: status == 200 ? conn.getInputStream() : null;
			if (in == null) {
				throw new IOException("HTTP " + status + " " + conn.getResponseMessage() + " from " + url);
			}
			try {
				// A reply that does not parse is swallowed here, unlike ksoap2, where call lets
				// the XmlPullParserException out.
				envelope.bodyIn = parse(in);
			} catch (XmlPullParserException e) {
				// A reply that does not parse leaves bodyIn null, as set above.
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	private static String request(SoapObject rpc) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"")
				.append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"")
				.append(" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
		sb.append('<').append(rpc.getName()).append(" xmlns=\"").append(escape(rpc.getNamespace())).append("\">");
		for (int i = 0; i < rpc.getPropertyCount(); i++) {
			String name = rpc.getPropertyName(i);
			Object value = rpc.getProperty(i);
			if (value == null) {
				sb.append('<').append(name).append(" xsi:nil=\"true\" />");
			} else {
				sb.append('<').append(name).append('>').append(escape(value.toString()))
						.append("</").append(name).append('>');
			}
		}
		sb.append("</").append(rpc.getName()).append("></soap:Body></soap:Envelope>");
		return sb.toString();
	}

	private static String escape(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/** The Body's first child: a SoapObject of its child elements' texts, or a Fault's faultstring. */
	private static Object parse(InputStream in) throws XmlPullParserException, IOException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser p = factory.newPullParser();
		p.setInput(in, null);
		int bodyDepth = -1;
		for (int t = p.next(); t != XmlPullParser.END_DOCUMENT; t = p.next()) {
			if (t != XmlPullParser.START_TAG) {
				continue;
			}
			if (bodyDepth < 0) {
				if ("Body".equals(p.getName())) {
					bodyDepth = p.getDepth();
				}
				continue;
			}
			if (p.getDepth() != bodyDepth + 1) {
				continue;
			}
			if ("Fault".equals(p.getName())) {
				String fault = null;
				for (t = p.next(); !(t == XmlPullParser.END_TAG && p.getDepth() == bodyDepth + 1); t = p.next()) {
					if (t == XmlPullParser.START_TAG && "faultstring".equals(p.getName())) {
						fault = text(p);
					} else if (t == XmlPullParser.END_DOCUMENT) {
						return null;
					}
				}
				// A Fault gives its faultstring as a plain String in this stub, unlike ksoap2,
				// which puts a SoapFault object in bodyIn.
				return fault == null ? "" : fault;
			}
			SoapObject result = new SoapObject(p.getNamespace(), p.getName());
			for (t = p.next(); !(t == XmlPullParser.END_TAG && p.getDepth() == bodyDepth + 1); t = p.next()) {
				if (t == XmlPullParser.START_TAG) {
					// Each property value here is the child's flattened text as a String, unlike
					// ksoap2, which gives SoapPrimitive values or nested SoapObject values.
					result.addProperty(p.getName(), text(p));
				} else if (t == XmlPullParser.END_DOCUMENT) {
					return null;
				}
			}
			return result;
		}
		return null;
	}

	/** The text inside the current element, nested elements' text included; leaves p on its end tag. */
	private static String text(XmlPullParser p) throws XmlPullParserException, IOException {
		int depth = p.getDepth();
		StringBuilder sb = new StringBuilder();
		for (int t = p.next(); !(t == XmlPullParser.END_TAG && p.getDepth() == depth); t = p.next()) {
			if (t == XmlPullParser.TEXT) {
				sb.append(p.getText());
			} else if (t == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of reply");
			}
		}
		return sb.toString();
	}
}

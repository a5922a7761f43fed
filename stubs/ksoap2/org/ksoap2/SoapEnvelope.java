// A stand-in for ksoap2's SoapEnvelope, because the ksoap2 library can't be had here.
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER10 = 100;
	/** The reply: a SoapObject, the fault string of a soap Fault, or null when none was read. */
	public Object bodyIn;
	/** The request, a SoapObject. */
	public Object bodyOut;

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}
}

// A stand-in for ksoap2's SoapSerializationEnvelope, because the ksoap2 library can't be had here.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
	/** Kept for the callers; requests are always written in the .NET style (unqualified names). */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
	}
}

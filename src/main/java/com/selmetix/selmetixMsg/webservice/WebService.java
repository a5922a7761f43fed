package com.selmetix.selmetixMsg.webservice;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Calls one method of the SMS web service and returns its JSON result text.
 */
public class WebService {
	private static final String nameSpace = "sms";
	private static final String endPoint = "http://sms-service.example/database/WebService_Sms.asmx";

	/**
	 * Returns "" when the call fails or the reply holds no result.
	 */
	public static String GetJsonInfoFromWeb(String methodName,
			String[] paramsName, Object[] paramsValue) {
		SoapObject rpc = new SoapObject(nameSpace, methodName);
		for (int i = 0; i < paramsName.length; i++) {
			rpc.addProperty(paramsName[i], paramsValue[i]);
		}
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER10);
		envelope.bodyOut = rpc;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(rpc);
		HttpTransportSE transport = new HttpTransportSE(endPoint);
		try {
			transport.call(nameSpace + "/" + methodName, envelope);
			SoapObject result = (SoapObject) envelope.bodyIn;
			return result.getProperty(0).toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}

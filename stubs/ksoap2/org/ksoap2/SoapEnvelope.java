/*
 * Stand-in for ksoap2's SoapEnvelope, which no registry serves: a small working replacement with
 * just the members this app calls. HttpTransportSE writes the request from bodyOut, always as
 * SOAP 1.1, and reads the reply into bodyIn.
 */
package org.ksoap2;

public class SoapEnvelope {
    /** SOAP 1.1. */
    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** The request: a SoapObject. */
    public Object bodyOut;
    /** The reply: a SoapObject, or a SoapFault. */
    public Object bodyIn;

    /**
     * The version is ignored here, while ksoap2 chooses its envelope namespaces by it.
     */
    public SoapEnvelope(int version) {
    }
}

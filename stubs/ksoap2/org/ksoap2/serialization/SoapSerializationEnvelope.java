/*
 * Stand-in for ksoap2's SoapSerializationEnvelope, which no registry serves. With dotNet set, the
 * request element carries its namespace as the default one, as an ASMX service expects.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
    public boolean dotNet;
    /**
     * This is ignored, and type attributes are never written, which ksoap2 does only when it is
     * true.
     */
    public boolean implicitTypes;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}

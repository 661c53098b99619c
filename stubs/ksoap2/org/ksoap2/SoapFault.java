/*
 * Stand-in for ksoap2's SoapFault, which no registry serves: the fault a SOAP reply carried, with
 * its faultstring as the message.
 */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
    /**
     * Only the faultstring is kept; ksoap2's SoapFault also holds the faultcode.
     */
    public SoapFault(String faultstring) {
        super(faultstring);
    }
}

/*
 * Builds a JAX-WS client for the SkpPortType service. A static block parses a fixed WSDL location
 * once. The constructors then pass either that location or one supplied by the caller to Service,
 * together with the service QName. If the fixed location is malformed, the error is not thrown at
 * class load. It is stored and rethrown only by the constructors that take no URL, so the
 * constructors that take a URL still work. getSkpPortType returns a proxy for the SkpPortType
 * port, with or without WebServiceFeatures.
 */
package trax.skp5;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

/**
 * web service client for SKP events including bidirectional data exchange like
 * SKP report or status reports.
 *
 */
@WebServiceClient(name = "SkpPortTypeService", targetNamespace = "http://traxelektronik.pl/trax/ws/protocol", wsdlLocation = "file:/X:/ARTIC3/applications/etdserver/wsdl/skpservice.wsdl")
public class SkpPortTypeService
    extends Service
{

    private static final URL SKPPORTTYPESERVICE_WSDL_LOCATION;
    private static final WebServiceException SKPPORTTYPESERVICE_EXCEPTION;
    private static final QName SKPPORTTYPESERVICE_QNAME = new QName("http://traxelektronik.pl/trax/ws/protocol", "SkpPortTypeService");

    static {
        URL url = null;
        WebServiceException e = null;
        // Only the URL syntax is checked here, and the file is not opened.
        try {
            url = new URL("file:/X:/ARTIC3/applications/etdserver/wsdl/skpservice.wsdl");
        } catch (MalformedURLException ex) {
            e = new WebServiceException(ex);
        }
        // Exactly one of these two final fields ends up non-null, depending on whether parsing
        // succeeded.
        SKPPORTTYPESERVICE_WSDL_LOCATION = url;
        SKPPORTTYPESERVICE_EXCEPTION = e;
    }

    public SkpPortTypeService() {
        super(__getWsdlLocation(), SKPPORTTYPESERVICE_QNAME);
    }

    public SkpPortTypeService(WebServiceFeature... features) {
        super(__getWsdlLocation(), SKPPORTTYPESERVICE_QNAME, features);
    }

    public SkpPortTypeService(URL wsdlLocation) {
        super(wsdlLocation, SKPPORTTYPESERVICE_QNAME);
    }

    public SkpPortTypeService(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, SKPPORTTYPESERVICE_QNAME, features);
    }

    /**
     * These constructors let the caller replace the service QName as well, while the others always
     * use SKPPORTTYPESERVICE_QNAME.
     */
    public SkpPortTypeService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public SkpPortTypeService(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     *
     * @return
     *     returns SkpPortType
     */
    @WebEndpoint(name = "SkpPortType")
    public SkpPortType getSkpPortType() {
        return super.getPort(new QName("http://traxelektronik.pl/trax/ws/protocol", "SkpPortType"), SkpPortType.class);
    }

    /**
     *
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns SkpPortType
     */
    @WebEndpoint(name = "SkpPortType")
    public SkpPortType getSkpPortType(WebServiceFeature... features) {
        return super.getPort(new QName("http://traxelektronik.pl/trax/ws/protocol", "SkpPortType"), SkpPortType.class, features);
    }

    /**
     * Rethrows the stored unchecked exception, so a malformed fixed location makes construction
     * fail instead of class loading.
     */
    private static URL __getWsdlLocation() {
        if (SKPPORTTYPESERVICE_EXCEPTION!= null) {
            throw SKPPORTTYPESERVICE_EXCEPTION;
        }
        return SKPPORTTYPESERVICE_WSDL_LOCATION;
    }

}

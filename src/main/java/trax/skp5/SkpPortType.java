package trax.skp5;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * web service definition for SKP events including bidirectional data exchange like
 * SKP report or status reports.
 *
 */
@WebService(targetNamespace = "http://traxelektronik.pl/trax/ws/protocol", name = "SkpPortType")
@XmlSeeAlso({
        // Registers the ObjectFactory so the types it knows are bound along with the operation
        // messages.
        ObjectFactory.class
})
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
public interface SkpPortType {


    /**
     * the etdServer asks the skpClient for a report
     *
     * @param checkSkpDataRequest
     * @return
     *     returns trax.skp5.CheckSkpDataResponse
     */
    @WebMethod(action = "SkpPortType#checkSkpData")
    @WebResult(name = "checkSkpDataResponse", targetNamespace = "http://traxelektronik.pl/trax/ws/protocol", partName = "checkSkpDataResponse")
    public CheckSkpDataResponse checkSkpData(
            @WebParam(partName = "checkSkpDataRequest", name = "checkSkpDataRequest", targetNamespace = "http://traxelektronik.pl/trax/ws/protocol")
            CheckSkpDataRequest checkSkpDataRequest);

    /**
     * alarm event reported by the skpClient
     *
     * @param skpAlarmRequest
     * @return
     *     returns trax.skp5.Response
     */
    @WebMethod(action = "SkpPortType#skpAlarmEvent")
    @WebResult(name = "response", targetNamespace = "http://traxelektronik.pl/trax/ws/protocol", partName = "skpAlarmResponse")
    public Response skpAlarmEvent(
        @WebParam(partName = "skpAlarmRequest", name = "skpAlarmRequest", targetNamespace = "http://traxelektronik.pl/trax/ws/protocol")
        SkpAlarmRequest skpAlarmRequest);

    /**
     * SKP status report from skpClient to etdServer
     *
     * @param checkSkpStatusRequest
     * @return
     *     returns trax.skp5.CheckSkpStatusResponse
     */
    @WebMethod(action = "SkpPortType#checkSkpStatus")
    @WebResult(name = "checkSkpStatusResponse", targetNamespace = "http://traxelektronik.pl/trax/ws/protocol", partName = "checkSkpStatusResponse")
    public CheckSkpStatusResponse checkSkpStatus(
        @WebParam(partName = "checkSkpStatusRequest", name = "checkSkpStatusRequest", targetNamespace = "http://traxelektronik.pl/trax/ws/protocol")
        CheckSkpStatusRequest checkSkpStatusRequest);

}

package trax.skp5;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for CheckSkpDataRequest complex type: the time range of the data asked for.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CheckSkpDataRequest", propOrder = {
    "dateFrom",
    "dateTo"
})
public class CheckSkpDataRequest
    extends HeaderRequest
{

    // Both bounds are required by the schema and typed xs:dateTime. propOrder writes dateFrom
    // before dateTo.
    @XmlElement(required = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar dateFrom;
    @XmlElement(required = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar dateTo;

    /**
     * Sets the value of the dateFrom property.
     * 
     */
    public void setDateFrom(XMLGregorianCalendar value) {
        this.dateFrom = value;
    }

    /**
     * Sets the value of the dateTo property.
     * 
     */
    public void setDateTo(XMLGregorianCalendar value) {
        this.dateTo = value;
    }

}

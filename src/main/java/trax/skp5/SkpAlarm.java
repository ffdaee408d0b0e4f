package trax.skp5;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * a generic alarm event
 *
 *
 * <p>Java class for SkpAlarm complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SkpAlarm", propOrder = { "eventTime" })
@XmlSeeAlso({
    // Listing the subclasses lets JAXB know the concrete alarm types when binding this abstract
    // base, so a new alarm type must be added here.
    UpstreamVehicleAlarm.class,
    SkpDoorOpenAlarm.class,
    SkpPowerSupplyAlarm.class
})
public abstract class SkpAlarm {

    // Required and typed as dateTime, so the value should be set before sending an alarm.
    @XmlElement(required = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar eventTime;

    /**
     * Gets the value of the eventTime property.
     * 
     */
    public XMLGregorianCalendar getEventTime() {
        return eventTime;
    }

    /**
     * Sets the value of the eventTime property.
     * 
     */
    public void setEventTime(XMLGregorianCalendar value) {
        this.eventTime = value;
    }

}

package trax.skp5;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Door status alarm
 *
 *
 * <p>Java class for skpDoorOpenAlarm complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "skpDoorOpenAlarm", propOrder = { "doorOpen" })
public class SkpDoorOpenAlarm
    extends SkpAlarm
{

    // Required but nillable, so the element is always sent and null is sent as an explicit nil
    // rather than left out.
    @XmlElement(type = Boolean.class, nillable = true, required = true)
    protected Boolean doorOpen;

    /**
     * Gets the value of the doorOpen property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isDoorOpen() {
        return doorOpen;
    }

    /**
     * Sets the value of the doorOpen property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setDoorOpen(Boolean value) {
        this.doorOpen = value;
    }

}

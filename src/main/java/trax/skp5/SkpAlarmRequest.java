package trax.skp5;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SkpAlarmRequest complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SkpAlarmRequest", propOrder = { "skpAlarm" })
public class SkpAlarmRequest
    extends HeaderRequest
{

    // Holds any SkpAlarm subclass; the concrete type decides which alarm is sent.
    @XmlElement(required = true)
    protected SkpAlarm skpAlarm;

    /**
     * Gets the value of the skpAlarm property.
     * 
     * @return
     *     possible object is
     *     {@link SkpAlarm }
     *     
     */
    public SkpAlarm getSkpAlarm() {
        return skpAlarm;
    }

    /**
     * Sets the value of the skpAlarm property.
     * 
     * @param value
     *     allowed object is
     *     {@link SkpAlarm }
     *     
     */
    public void setSkpAlarm(SkpAlarm value) {
        this.skpAlarm = value;
    }

}

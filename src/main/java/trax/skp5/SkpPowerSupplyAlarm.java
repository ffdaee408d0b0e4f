package trax.skp5;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * power supply alarm
 *
 *
 * <p>Java class for skpPowerSupplyAlarm complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "skpPowerSupplyAlarm", propOrder = { "powerSupply" })
public class SkpPowerSupplyAlarm
    extends SkpAlarm
{

    // Required but nillable, so null is sent as an explicit nil element rather than left out.
    @XmlElement(type = Boolean.class, nillable = true, required = true)
    protected Boolean powerSupply;

    /**
     * Gets the value of the powerSupply property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isPowerSupply() {
        return powerSupply;
    }

    /**
     * Sets the value of the powerSupply property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setPowerSupply(Boolean value) {
        this.powerSupply = value;
    }

}

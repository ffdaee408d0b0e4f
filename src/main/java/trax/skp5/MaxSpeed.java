package trax.skp5;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for MaxSpeed complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MaxSpeed", propOrder = {
    "lane",
    "maxSpeed"
})
public class MaxSpeed {

    // Required; the lane is held as a BigInteger of any size.
    @XmlElement(required = true)
    protected BigInteger lane;
    // Nillable Double: a null value is written as xsi:nil rather than left out, so a missing speed
    // stays distinct from 0.
    @XmlElement(required = true, type = Double.class, nillable = true)
    protected Double maxSpeed;

    /**
     * Gets the value of the lane property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getLane() {
        return lane;
    }

    /**
     * Sets the value of the lane property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setLane(BigInteger value) {
        this.lane = value;
    }

    /**
     * Gets the value of the maxSpeed property.
     * 
     * @return
     *     possible object is
     *     {@link Double }
     *     
     */
    public Double getMaxSpeed() {
        return maxSpeed;
    }

    /**
     * Sets the value of the maxSpeed property.
     * 
     * @param value
     *     allowed object is
     *     {@link Double }
     *     
     */
    public void setMaxSpeed(Double value) {
        this.maxSpeed = value;
    }

}

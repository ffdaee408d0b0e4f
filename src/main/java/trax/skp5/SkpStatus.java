package trax.skp5;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SkpStatus complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SkpStatus", propOrder = { "doorOpen", "powerSupply", "temperature", "battery", "powerConsumption" })
public class SkpStatus {

    // Every status field is required and nillable: each element always appears, and an unknown
    // reading can be sent as nil by setting it to null.
    @XmlElement(type = Boolean.class, nillable = true, required = true)
    protected Boolean doorOpen;
    @XmlElement(type = Boolean.class, nillable = true, required = true)
    protected Boolean powerSupply;
    // Wrapper types keep null distinct from zero, so a real reading of 0.0 is not confused with a
    // missing one.
    @XmlElement(type = Double.class, nillable = true, required = true)
    protected Double temperature;
    @XmlElement(type = Double.class, nillable = true, required = true)
    protected Double battery;
    // Element order on the wire follows propOrder: doorOpen, powerSupply, temperature, battery,
    // powerConsumption.
    @XmlElement(type = Double.class, nillable = true, required = true)
    protected Double powerConsumption;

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

    /**
     * Gets the value of the temperature property.
     * 
     * @return
     *     possible object is
     *     {@link Double }
     *     
     */
    public Double getTemperature() {
        return temperature;
    }

    /**
     * Sets the value of the temperature property.
     * 
     * @param value
     *     allowed object is
     *     {@link Double }
     *     
     */
    public void setTemperature(Double value) {
        this.temperature = value;
    }

    /**
     * Gets the value of the battery property.
     * 
     * @return
     *     possible object is
     *     {@link Double }
     *     
     */
    public Double getBattery() {
        return battery;
    }

    /**
     * Sets the value of the battery property.
     * 
     * @param value
     *     allowed object is
     *     {@link Double }
     *     
     */
    public void setBattery(Double value) {
        this.battery = value;
    }

    /**
     * Gets the value of the powerConsumption property.
     * 
     * @return
     *     possible object is
     *     {@link Double }
     *     
     */
    public Double getPowerConsumption() {
        return powerConsumption;
    }

    /**
     * Sets the value of the powerConsumption property.
     * 
     * @param value
     *     allowed object is
     *     {@link Double }
     *     
     */
    public void setPowerConsumption(Double value) {
        this.powerConsumption = value;
    }

}

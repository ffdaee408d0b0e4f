package trax.skp5;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Element order follows propOrder; the two measurement lists are required while maxSpeedList is
 * optional and may repeat.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SkpData", propOrder = { "speedClassMeasurementList", "carClassMeasurementList", "maxSpeedList" })
public class SkpData {

    @XmlElement(required = true)
    protected SpeedClassMeasurementList speedClassMeasurementList;
    @XmlElement(required = true)
    protected CarClassMeasurementList carClassMeasurementList;
    // Left null until first read; getMaxSpeedList creates it, so an empty list and no elements
    // look the same to callers.
    protected List<MaxSpeed> maxSpeedList;

    /**
     * Gets the value of the speedClassMeasurementList property.
     * 
     * @return
     *     possible object is
     *     {@link SpeedClassMeasurementList }
     *     
     */
    public SpeedClassMeasurementList getSpeedClassMeasurementList() {
        return speedClassMeasurementList;
    }

    /**
     * Sets the value of the speedClassMeasurementList property.
     * 
     * @param value
     *     allowed object is
     *     {@link SpeedClassMeasurementList }
     *     
     */
    public void setSpeedClassMeasurementList(SpeedClassMeasurementList value) {
        this.speedClassMeasurementList = value;
    }

    /**
     * Gets the value of the carClassMeasurementList property.
     * 
     * @return
     *     possible object is
     *     {@link CarClassMeasurementList }
     *     
     */
    public CarClassMeasurementList getCarClassMeasurementList() {
        return carClassMeasurementList;
    }

    /**
     * Sets the value of the carClassMeasurementList property.
     * 
     * @param value
     *     allowed object is
     *     {@link CarClassMeasurementList }
     *     
     */
    public void setCarClassMeasurementList(CarClassMeasurementList value) {
        this.carClassMeasurementList = value;
    }

    /**
     * Gets the value of the maxSpeedList property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the maxSpeedList property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getMaxSpeedList().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link MaxSpeed }
     * 
     * 
     */
    public List<MaxSpeed> getMaxSpeedList() {
        // Lazy creation means the getter never returns null, and changes to the returned list are
        // kept in this object.
        if (maxSpeedList == null) {
            maxSpeedList = new ArrayList<MaxSpeed>();
        }
        return this.maxSpeedList;
    }

}

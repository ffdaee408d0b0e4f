package trax.skp5;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SpeedClassMeasurementList complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SpeedClassMeasurementList", propOrder = { "speedClassMeasurement" })
public class SpeedClassMeasurementList {

    // Each list entry becomes one repeated speedClassMeasurement element; an empty list writes no
    // elements.
    protected List<SpeedClassMeasurement> speedClassMeasurement;

    /**
     * Gets the value of the speedClassMeasurement property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the speedClassMeasurement property.
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link SpeedClassMeasurement }
     * 
     * 
     */
    public List<SpeedClassMeasurement> getSpeedClassMeasurement() {
        // Created on first read so the getter never returns null; callers add to the returned live
        // list.
        if (speedClassMeasurement == null) {
            speedClassMeasurement = new ArrayList<SpeedClassMeasurement>();
        }
        return this.speedClassMeasurement;
    }

}

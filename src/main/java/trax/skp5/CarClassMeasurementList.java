package trax.skp5;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CarClassMeasurementList complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CarClassMeasurementList", propOrder = {
    "carClassMeasurement"
})
public class CarClassMeasurementList {

    // Has no XmlElement annotation, so each entry is bound to an element named after the field.
    protected List<CarClassMeasurement> carClassMeasurement;

    /**
     * Gets the value of the carClassMeasurement property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the carClassMeasurement property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getCarClassMeasurement().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link CarClassMeasurement }
     * 
     * 
     */
    public List<CarClassMeasurement> getCarClassMeasurement() {
        // Created lazily so callers can add entries straight away, and the list is never null.
        if (carClassMeasurement == null) {
            carClassMeasurement = new ArrayList<CarClassMeasurement>();
        }
        return this.carClassMeasurement;
    }

}

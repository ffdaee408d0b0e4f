package trax.skp5;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for HiLoList complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "HiLoList", propOrder = {
    "value"
})
public class HiLoList {

    // Each entry marshals as its enum text, Hi or Lo.
    protected List<HiLoType> value;

    /**
     * Gets the value of the value property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the value property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getValue().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link HiLoType }
     * 
     * 
     */
    public List<HiLoType> getValue() {
        // Created lazily on first access, so callers never get null.
        if (value == null) {
            value = new ArrayList<HiLoType>();
        }
        return this.value;
    }

}

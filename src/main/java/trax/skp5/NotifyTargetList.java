package trax.skp5;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for NotifyTargetList complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NotifyTargetList", propOrder = {
    "target"
})
public class NotifyTargetList {

    // Each entry marshals as a repeated target element.
    protected List<NotifyTarget> target;

    /**
     * Gets the value of the target property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the target property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getTarget().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link NotifyTarget }
     * 
     * 
     */
    public List<NotifyTarget> getTarget() {
        // Created lazily on first access, so callers never get null.
        if (target == null) {
            target = new ArrayList<NotifyTarget>();
        }
        return this.target;
    }

}

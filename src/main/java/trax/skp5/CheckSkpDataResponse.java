package trax.skp5;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CheckSkpDataResponse complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CheckSkpDataResponse", propOrder = {
    "skpData"
})
public class CheckSkpDataResponse
    extends HeaderResponse
{

    // Adds one element after the inherited HeaderResponse elements, since subclass content follows
    // the parent's propOrder.
    @XmlElement(required = true)
    protected SkpData skpData;

    /**
     * Gets the value of the skpData property.
     * 
     * @return
     *     possible object is
     *     {@link SkpData }
     *     
     */
    public SkpData getSkpData() {
        return skpData;
    }

    /**
     * Sets the value of the skpData property.
     * 
     * @param value
     *     allowed object is
     *     {@link SkpData }
     *     
     */
    public void setSkpData(SkpData value) {
        this.skpData = value;
    }

}

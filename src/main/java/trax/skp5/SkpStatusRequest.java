package trax.skp5;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SkpStatusRequest complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SkpStatusRequest", propOrder = { "skpStatus" })
public class SkpStatusRequest
    extends HeaderRequest
{

    // The status payload is required; callers should set it before sending the request.
    @XmlElement(required = true)
    protected SkpStatus skpStatus;

    /**
     * Gets the value of the skpStatus property.
     * 
     * @return
     *     possible object is
     *     {@link SkpStatus }
     *     
     */
    public SkpStatus getSkpStatus() {
        return skpStatus;
    }

    /**
     * Sets the value of the skpStatus property.
     * 
     * @param value
     *     allowed object is
     *     {@link SkpStatus }
     *     
     */
    public void setSkpStatus(SkpStatus value) {
        this.skpStatus = value;
    }

}

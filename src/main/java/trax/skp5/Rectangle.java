package trax.skp5;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * a rectangular area given by its position and size.
 *
 *
 * <p>Java class for Rectangle complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Rectangle", propOrder = { "pos", "size" })
public class Rectangle {

    // Both pos and size are required by the schema, but nothing here stops them from being null
    // until marshalling.
    @XmlElement(required = true)
    protected Point pos;
    @XmlElement(required = true)
    protected Size size;

    /**
     * Gets the value of the pos property.
     * 
     */
    public Point getPos() {
        return pos;
    }

    /**
     * Sets the value of the pos property.
     * 
     */
    public void setPos(Point value) {
        this.pos = value;
    }

    /**
     * Gets the value of the size property.
     * 
     */
    public Size getSize() {
        return size;
    }

    /**
     * Sets the value of the size property.
     * 
     */
    public void setSize(Size value) {
        this.size = value;
    }

}

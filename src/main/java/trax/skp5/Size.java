/*
 * Carries a pair of integers, which JAXB binds field by field to the Size type, w before h.
 */
package trax.skp5;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Size complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Size", propOrder = { "w", "h" })
public class Size {

    protected int w;
    protected int h;

}

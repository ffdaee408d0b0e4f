/*
 * Carries a pair of integers, which JAXB binds field by field to the Point type, x before y.
 */
package trax.skp5;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Point complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Point", propOrder = { "x", "y" })
public class Point {

    protected int x;
    protected int y;

}

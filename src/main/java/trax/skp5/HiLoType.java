/*
 * Binds the XML tokens "Lo" and "Hi" to enum constants: value() returns a constant's token and
 * fromValue maps a token back to its constant.
 */
package trax.skp5;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for HiLoType.
 * 
 */
@XmlType(name = "HiLoType")
@XmlEnum
public enum HiLoType {

    @XmlEnumValue("Lo")
    LO("Lo"),
    @XmlEnumValue("Hi")
    HI("Hi");
    private final String value;

    HiLoType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static HiLoType fromValue(String v) {
        for (HiLoType c: HiLoType.values()) {
            // The match is exact and case-sensitive, so "hi" or null matches no constant and
            // reaches the throw.
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}

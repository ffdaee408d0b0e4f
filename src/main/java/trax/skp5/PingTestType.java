/*
 * Binds the three XML strings Skip, Alternative and Required to enum constants for JAXB, and
 * converts between them in both directions.
 */
package trax.skp5;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for PingTestType.
 *
 */
@XmlType(name = "PingTestType")
@XmlEnum
public enum PingTestType {

    @XmlEnumValue("Skip")
    SKIP("Skip"),
    @XmlEnumValue("Alternative")
    ALTERNATIVE("Alternative"),
    @XmlEnumValue("Required")
    REQUIRED("Required");
    private final String value;

    PingTestType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans the constants in order and matches the string exactly. Any other input, including
     * "skip" or null, throws an IllegalArgumentException that carries the input.
     */
    public static PingTestType fromValue(String v) {
        for (PingTestType c: PingTestType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}

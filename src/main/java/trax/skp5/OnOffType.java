/*
 * Binds the XML tokens "Off" and "On" to enum constants: value() returns a constant's token and
 * fromValue maps a token back to its constant.
 */
package trax.skp5;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for OnOffType.
 * 
 */
@XmlType(name = "OnOffType")
@XmlEnum
public enum OnOffType {

    @XmlEnumValue("Off")
    OFF("Off"),
    @XmlEnumValue("On")
    ON("On");
    private final String value;

    OnOffType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static OnOffType fromValue(String v) {
        for (OnOffType c: OnOffType.values()) {
            // The match is exact and case-sensitive, so "on" or null matches no constant and
            // reaches the throw.
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}

package trax.skp5;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for StringList complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StringList", propOrder = {
    "value"
})
public class StringList {

    // Each item is one repeated value element. The field stays null until getValue is first
    // called.
    @XmlElement
    protected List<String> value;

    /**
     * Gets the value of the value property: the live list, created on first access.
     * 
     */
    public List<String> getValue() {
        // Created lazily, so an absent list reads back as empty. Callers fill the returned list in
        // place, since there is no setter.
        if (value == null) {
            value = new ArrayList<String>();
        }
        return this.value;
    }

}

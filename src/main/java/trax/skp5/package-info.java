/**
 * Places this package's JAXB types in one namespace with qualified elements.
 */
@XmlSchema(namespace = "http://traxelektronik.pl/trax/ws/protocol", elementFormDefault = XmlNsForm.QUALIFIED)
package trax.skp5;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;

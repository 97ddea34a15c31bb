package brivario.project.rentalhouse.app.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A SOAP call: the method name in its namespace, and its named arguments in order.
 */
public class SoapObject {

    final String namespace;
    final String name;
    final Map<String, Object> properties = new LinkedHashMap<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        properties.put(name, value);
        return this;
    }
}

/*
 * Describes one named parameter, serialized as an element with a required nm attribute, an
 * optional position attribute and optional text content.
 */
package com.renmelio.acquiring.network.request.objects;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

public class Parameter {

    @Attribute(name = "nm", required = true)
    private String name;

    @Attribute(name = "position", required = false)
    private Integer position;

    @Text(required = false)
    private String value;

    public String getName() {
        return name;
    }

    public Integer getPosition() {
        return position;
    }

    public String getValue() {
        return value;
    }

    public Parameter setName(String name) {
        this.name = name;
        return this;
    }

    public Parameter setPosition(Integer position) {
        this.position = position;
        return this;
    }

    public Parameter setValue(String value) {
        this.value = value;
        return this;
    }
}

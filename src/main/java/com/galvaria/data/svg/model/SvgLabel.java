/*
 * Maps an SVG text element to its required transform attribute and its inner text; Simple XML
 * fills the private fields and the getters only read them.
 */
package com.galvaria.data.svg.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "text", strict = false)
public class SvgLabel {

    //attribute: transform="translate(8207.937 15.644)"
    @Attribute(name = "transform")
    private String transform;

    //element: Sectie 1B
    @Text
    private String text;

    public String getTransform() {
        return transform;
    }

    public String getText() {
        return text;
    }
}

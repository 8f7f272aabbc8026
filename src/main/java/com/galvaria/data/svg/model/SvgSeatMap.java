/*
 * Maps the root svg element of a seat map, keeping the viewBox as a raw, unparsed string and the
 * top-level g children as SvgGroup entries. viewBox is required, the inline list reads groups
 * sitting directly under svg, and non-strict mapping skips every other element and attribute.
 */
package com.galvaria.data.svg.model;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * From SVG

 <svg xmlns:dc="http://purl.org/dc/elements/1.1/" xmlns:cc="http://creativecommons.org/ns#" xmlns:rdf="http://www.w3.org/1999/02/22-rdf-syntax-ns#" xmlns:svg="http://www.w3.org/2000/svg" xmlns="http://www.w3.org/2000/svg" width="2835" height="1125" viewBox="8135.8 16 2835 1125" version="1.1" id="Layer_1">
 */
@Root(name = "svg", strict = false)
public class SvgSeatMap {

    @Attribute(name = "viewBox") //format: "8135.8 16 2835 1125"
    private String viewBox;

    @ElementList(inline = true)
    private List<SvgGroup> svgGroups;

    public String getViewBox() {
        return viewBox;
    }

    public List<SvgGroup> getSvgGroups() {
        return svgGroups;
    }
}

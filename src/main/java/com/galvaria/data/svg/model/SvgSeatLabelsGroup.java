/*
 * Group whose text children are read directly into a list of seat labels; inline means no wrapper
 * element surrounds them.
 */
package com.galvaria.data.svg.model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class SvgSeatLabelsGroup extends SvgGroup {

    @ElementList(inline = true)
    private List<SvgLabel> svgSeatLabels;

    public List<SvgLabel> getSvgSeatLabels() {
        return svgSeatLabels;
    }
}

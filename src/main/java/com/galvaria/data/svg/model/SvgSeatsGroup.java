/*
 * Group whose circle children are read inline, each as an SvgSeat, into the seat list.
 */
package com.galvaria.data.svg.model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class SvgSeatsGroup extends SvgGroup {

    @ElementList(inline = true)
    private List<SvgSeat> svgSeats;

    public List<SvgSeat> getSvgSeats() {
        return svgSeats;
    }
}

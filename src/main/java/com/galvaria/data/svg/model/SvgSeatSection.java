/*
 * Group whose direct g children are read inline into one list of SvgGroup entries, holding the
 * section's seats and their labels together.
 */
package com.galvaria.data.svg.model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class SvgSeatSection extends SvgGroup {

    //seats and their respective labels
    @ElementList(inline = true)
    private List<SvgGroup> seatsAndLabels;

    public List<SvgGroup> getSeatsAndLabels() {
        return seatsAndLabels;
    }
}

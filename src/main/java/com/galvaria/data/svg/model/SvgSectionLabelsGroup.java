/*
 * Section group pairing an optional text label with an optional nested g of seat labels. Either
 * element may be absent from the SVG; it then stays null, which is why both getters are marked
 * Nullable.
 */
package com.galvaria.data.svg.model;

import android.support.annotation.Nullable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

//Section label + child containing the labels of all of its seats
@Root(strict = false)
public class SvgSectionLabelsGroup extends SvgGroup {

    @Element(name = "text", required = false)
    @Nullable
    private SvgLabel svgSectionLabel;

    @Element(name = "g", required = false)
    private SvgGroup svgSeatLabelsGroup;

    @Nullable
    public SvgLabel getSvgSectionLabel() {
        return svgSectionLabel;
    }

    @Nullable
    public SvgGroup getSvgSeatLabelsGroup() {
        return svgSeatLabelsGroup;
    }
}

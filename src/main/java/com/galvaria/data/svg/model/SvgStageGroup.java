/*
 * Stage group with a required rect, mapped to SvgStage, and a required text label; a group lacking
 * either one fails to read.
 */
package com.galvaria.data.svg.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class SvgStageGroup extends SvgGroup {

    @Element(name = "rect")
    private SvgStage svgStage;
    @Element(name = "text")
    private SvgLabel svgLabel;

    public SvgStage getSvgStage() {
        return svgStage;
    }

    public SvgLabel getSvgLabel() {
        return svgLabel;
    }
}

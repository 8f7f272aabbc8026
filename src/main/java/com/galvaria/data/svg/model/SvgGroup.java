package com.galvaria.data.svg.model;

import org.simpleframework.xml.Root;

/**
 * Base SVG group model used by any SvgGroup.
 * From the SVG:
 * <svg>
 *     <g>
 *         <g>
 *             <circle/>   //seat
 *             <circle/>
 *             ...
 *         </g>
 *         <text>          //seat label
 *         </text>
 *         ...
 *     </g>
 *     <g>
 *         <rect/>         //location
 *         <text/>         //location label
 *     </g>
 *     <g>
 *         <text/>         //location label
 *     </g>
 * </svg>
 */
@Root(name = "g", strict = false)
public class SvgGroup {
}

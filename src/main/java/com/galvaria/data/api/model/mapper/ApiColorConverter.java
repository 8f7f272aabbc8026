/*
 * Turns a color string into an ARGB int by forcing the alpha byte to opaque.
 */
package com.galvaria.data.api.model.mapper;

public class ApiColorConverter {
	public Integer rgbToColor(String rgb) {
		return 0xFF000000 | Integer.decode(rgb);
	}
}

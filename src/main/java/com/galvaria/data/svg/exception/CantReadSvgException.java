/*
 * Checked exception wrapping whatever failure stopped an SVG being read.
 */
package com.galvaria.data.svg.exception;

public class CantReadSvgException extends Exception {
    public CantReadSvgException(Throwable cause) {
        super(cause);
    }
}

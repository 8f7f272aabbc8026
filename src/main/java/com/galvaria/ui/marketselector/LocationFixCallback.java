/*
 * Callback telling the caller whether a location fix was obtained or failed.
 */
package com.galvaria.ui.marketselector;

interface LocationFixCallback {

  void onLocationObtained();

  void onLocationError();
}

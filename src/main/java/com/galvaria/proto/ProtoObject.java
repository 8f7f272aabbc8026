package com.galvaria.proto;

import java.io.Serializable;

/**
 * Base of the API data classes; Serializable so they can travel in Bundles.
 */
public class ProtoObject implements Serializable {
}

/*
 * HTTP verbs an endpoint declares; providers check each request against them.
 */
package com.galvaria.api;

public enum  EndPointMethod {
    GET,
    POST,
    PATCH,
    DELETE,
}

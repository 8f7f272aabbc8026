/*
 * Path, response class and HTTP verb that a provider needs from an endpoint.
 */
package com.galvaria.api;

public interface EndPointRequest {
    String getUrl();
    Class<?> getClazz();
    EndPointMethod getMethod();
}

package com.galvaria.api;

/**
 * An endpoint for a full server path, such as a collection, search or performance URL given by the
 * server. Unlike EndPointList, the path is used as given.
 */
public class EndPoint implements EndPointRequest {

    private final EndPointMethod method;
    private final String url;
    private final Class<?> clazz;

    /**
     * None of the arguments is checked, and the getters return them unchanged, so a relative or
     * null url is used as is.
     */
    public EndPoint(EndPointMethod method, String url, Class<?> clazz) {
        this.method = method;
        this.url = url;
        this.clazz = clazz;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public Class<?> getClazz() {
        return clazz;
    }

    @Override
    public EndPointMethod getMethod() {
        return method;
    }
}

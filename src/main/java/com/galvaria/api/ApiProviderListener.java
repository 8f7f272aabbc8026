package com.galvaria.api;

import java.util.Map;

/**
 * Call-back interface for end point providers.
 *
 */
public interface ApiProviderListener {

    /**
     * data loading completed
     *
     * @param provider     reference to the calling provider
     * @param providerData data object loaded
     */
    void onDataLoaded(EndPointProvider provider, Object providerData);

    /**
     * data loading failed
     *
     * @param provider  reference to the calling provider
     * @param errorInfo map containing general error information
     * @param debugInfo string containing specialized error information
     * @param errorCode error code of the failed request
     */
    void onDataLoadedError(EndPointProvider provider, Map<String, Object> errorInfo,
                           String debugInfo, int errorCode);
}

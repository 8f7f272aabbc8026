/*
 * Contract with a single query that reports whether the current user is logged in.
 */
package com.galvaria.reporting.analytics;

public interface LoggedInVerifier {
    boolean isUserLoggedIn();
}

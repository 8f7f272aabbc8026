/*
 * Outcomes of the stored-state check that PermissionRequestBuilder.request uses to choose between
 * asking the system and showing the never-ask rationale.
 */
package com.galvaria.permissions;

public enum PermissionState {
    FIRST_TIME_REQUESTED,
    SUBSEQUENT_REQUESTED,
    NEVER_ASK
}

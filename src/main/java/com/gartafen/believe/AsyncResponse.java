/*
 * Callback contract: receives a finished request's collected text and a mode tag.
 */
package com.gartafen.believe;

public interface AsyncResponse {
    void processFinish(StringBuilder jsonString, String mode);
}

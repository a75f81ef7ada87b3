/*
 * Pairs a status with a message and serializes them as JSON, with the status written as its enum
 * ordinal.
 */
package com.elmerex.lib.luatojava.base;

import org.json.JSONException;
import org.json.JSONObject;

/** What a plug-in action answers: a status and a message, as JSON for the engine. */
public class LuaResult {
    /**
     * The JSON carries ordinals (OK is 1, ERROR is 7), so reordering or inserting constants
     * changes the numbers the engine sees.
     */
    public enum Status {
        NO_RESULT, OK, CLASS_NOT_FOUND_EXCEPTION, ILLEGAL_ACCESS_EXCEPTION, INSTANTIATION_EXCEPTION,
        INVALID_ACTION, JSON_EXCEPTION, ERROR
    }

    private final Status status;
    private final String message;

    public LuaResult(Status status) {
        // The message defaults to the constant's name, for example "INVALID_ACTION".
        this(status, status.name());
    }

    public LuaResult(Status status, String message) {
        this.status = status;
        this.message = message;
    }

    public String getJSONString() {
        try {
            return new JSONObject().put("status", status.ordinal()).put("message", message).toString();
        } catch (JSONException e) {
            // If building the object fails, the JSON still carries the status, without a message.
            return "{\"status\":" + status.ordinal() + "}";
        }
    }
}

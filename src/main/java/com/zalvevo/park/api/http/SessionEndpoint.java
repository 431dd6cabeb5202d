/*
 * Declares an empty public interface with no methods or constants.
 */
package com.zalvevo.park.api.http;

public interface SessionEndpoint {
}

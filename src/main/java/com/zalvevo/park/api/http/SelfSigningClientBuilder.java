/*
 * Declares an empty public class with no fields or methods.
 */
package com.zalvevo.park.api.http;

public class SelfSigningClientBuilder {
}

/*
 * Declares an empty public class with no fields or methods.
 */
package com.welranex.nques.common.http.client;

public class LoginClient {
}

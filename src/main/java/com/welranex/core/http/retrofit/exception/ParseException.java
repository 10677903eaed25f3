/*
 * Declares an empty class with no fields, methods or superclass.
 */
package com.welranex.core.http.retrofit.exception;

public class ParseException {
}

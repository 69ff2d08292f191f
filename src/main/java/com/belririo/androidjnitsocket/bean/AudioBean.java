/*
 * Declares an empty class with no fields, methods or constructors beyond the default.
 */
package com.belririo.androidjnitsocket.bean;

public class AudioBean {
}

/*
 * Declares an empty class with no fields or methods.
 */
package com.soltato.sso.common;

public class SSOToken {

}

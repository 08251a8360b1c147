/*
 * Declares an empty public class with no fields or methods.
 */
package com.brivirix.yxnovle.view;

public class IbannerIndicatore  {
}

/*
 * Declares an empty public class with no fields or methods.
 */
package com.weltavan.Ancillary_Coverages;

public class SendCustomerLink {
}

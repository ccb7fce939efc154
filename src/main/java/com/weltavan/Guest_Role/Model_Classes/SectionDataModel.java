/*
 * Declares an empty public model type with no fields or methods.
 */
package com.weltavan.Guest_Role.Model_Classes;

public class SectionDataModel {

}

/*
 * Declares a class in the opening-quantities package with no fields or methods.
 */
package com.galromex.epioneercrm.OpeningQuantities;

public class OpeningQuantitiesItemsFragment {
}

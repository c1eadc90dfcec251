/*
 * Declares an empty class with no fields or methods.
 */
package com.galromex.crmdomain.warehouses.payments;

public class PaymentInput {
}

package com.android.vending.billing;

/**
 * Test-only: makes the billing stand-in answer paid, as a store would after a real purchase.
 */
public class PaidAnswer {

    public static void set(boolean paid) {
        IabHelper.paid = paid;
    }
}

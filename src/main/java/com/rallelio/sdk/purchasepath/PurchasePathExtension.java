package com.rallelio.sdk.purchasepath;

/**
 * Extends the browser that a purchase path opens (reward cards, for instance).
 */
public interface PurchasePathExtension {
}

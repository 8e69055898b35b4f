package com.rallelio.sdk.internal.api.models;

/**
 * Common base of the API's data transfer objects.
 */
public abstract class BaseDTO {
}

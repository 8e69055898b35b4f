/*
 * Base for responses; by default it exposes no common response data and returns null.
 */
package com.melmetro.app.fetchers.api;

public abstract class IAPIResponseObject extends IAPIObject {

  public IAPIObject commonResponseData() {
    return null;
  }

}

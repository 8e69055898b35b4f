/*
 * Gson model of the ABN details JSON: each field is filled from the PascalCase key named in its
 * SerializedName, and a key absent from the JSON leaves the field null. There are no setters, so
 * instances come from deserialization or from the default constructor, which gives an all-null
 * object such as ABNServiceImpl's EMPTY.
 */
package com.microblink.internal.services.abn;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class ABNResponse {

  @SerializedName("Abn")
  private String abn;

  @SerializedName("AbnStatus")
  private String abnStatus;

  @SerializedName("AddressDate")
  private String addressDate;

  @SerializedName("AddressPostcode")
  private String addressPostCode;

  @SerializedName("AddressState")
  private String addressState;

  /**
   * The only multi-valued field; it is read from a JSON array.
   */
  @SerializedName("BusinessName")
  private String[] businessName;

  @SerializedName("EntityName")
  private String entityName;

  @SerializedName("EntityTypeCode")
  private String entityTypeCode;

  @SerializedName("EntityTypeName")
  private String entityTypeName;

  @SerializedName("Gst")
  private String gst;

  @SerializedName("Message")
  private String message;

  public String abn() {
    return abn;
  }

  public String abnStatus() {
    return abnStatus;
  }

  public String addressDate() {
    return addressDate;
  }

  public String addressPostCode() {
    return addressPostCode;
  }

  public String addressState() {
    return addressState;
  }

  /**
   * Returns the array held by the field itself, not a copy, so writing into it changes this
   * response.
   */
  public String[] businessName() {
    return businessName;
  }

  public String entityName() {
    return entityName;
  }

  public String entityTypeCode() {
    return entityTypeCode;
  }

  public String entityTypeName() {
    return entityTypeName;
  }

  public String gst() {
    return gst;
  }

  public String message() {
    return message;
  }

  @NonNull
  @Override
  public String toString() {
    // Business names go through Arrays.toString so their contents print instead of the array's
    // identity hash; every other field is quoted, and a null prints as null inside the quotes.
    return "ABNResponse{"
        + "abn='"
        + abn
        + '\''
        +
        ", abnStatus='"
        + abnStatus
        + '\''
        +
        ", addressDate='"
        + addressDate
        + '\''
        +
        ", addressPostCode='"
        + addressPostCode
        + '\''
        +
        ", addressState='"
        + addressState
        + '\''
        +
        ", businessName="
        + Arrays.toString(businessName)
        +
        ", entityName='"
        + entityName
        + '\''
        +
        ", entityTypeCode='"
        + entityTypeCode
        + '\''
        +
        ", entityTypeName='"
        + entityTypeName
        + '\''
        +
        ", gst='"
        + gst
        + '\''
        +
        ", message='"
        + message
        + '\''
        + '}';
  }
}

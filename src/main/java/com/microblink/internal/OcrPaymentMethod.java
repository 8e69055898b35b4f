/*
 * Plain holder for one recognized payment line: method, card type, card issuer and amount, each
 * with a confidence, plus its line number.
 */
package com.microblink.internal;

public final class OcrPaymentMethod {
    public String paymentMethod;
    public float paymentMethodConfidence;
    public String cardType;
    public float cardTypeConfidence;
    public String cardIssuer;
    public float cardIssuerConfidence;
    public float price;
    public float priceConfidence;
    public int line;

    @Override public String toString() {
        return "OcrPaymentMethod{" +
                "paymentMethod='" + paymentMethod + '\'' +
                ", paymentMethodConfidence=" + paymentMethodConfidence +
                ", cardType='" + cardType + '\'' +
                ", cardTypeConfidence=" + cardTypeConfidence +
                ", cardIssuer='" + cardIssuer + '\'' +
                ", cardIssuerConfidence=" + cardIssuerConfidence +
                ", price=" + price +
                ", priceConfidence=" + priceConfidence +
                ", line=" + line +
                '}';
    }
}

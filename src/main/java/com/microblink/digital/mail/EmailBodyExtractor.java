package com.microblink.digital.mail;

import androidx.annotation.NonNull;

import java.io.IOException;

import javax.mail.Address;
import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMultipart;


/**
 * Utility class that can be used for extracting contents from an email message.
 */
public final class EmailBodyExtractor {
    /**
     * Given a mime body, extract the HTML string from the body.
     *
     * @param mime the mime multipart mime body
     * @return the HTML string
     */
    @NonNull
    public String extractHtmlBody(@NonNull MimeMultipart mime) throws MessagingException, IOException {
        // Every text/html part is added with a leading newline, so the result starts with "\n"
        // when any HTML is found. It is empty when there is none.
        StringBuilder html = new StringBuilder();
        int count = mime.getCount();
        for (int i = 0; i < count; i++) {
            Part part = mime.getBodyPart(i);
            if (part.isMimeType("text/html")) {
                html.append("\n").append(part.getContent());
            } else {
                // Nested multiparts are searched depth first, so HTML parts come out in document
                // order.
                if (part.getContent() instanceof MimeMultipart) {
                    html.append(extractHtmlBody((MimeMultipart) part.getContent()));
                }
            }
        }
        return html.toString();
    }

    /**
     * Retrieves {@code from} address.
     *
     * @param from array of sender addresses.
     * @return sender from address or {@code null} on error.
     */
    @androidx.annotation.Nullable
    public String getFirstAddress(@androidx.annotation.Nullable Address[] from) {
        return getAddressAt(from, 0);
    }

    /**
     * Retrieves {@code from} address from {@code index} position.
     *
     * @param from  array of sender addresses.
     * @param index position in array from which we read address.
     * @return sender from address at given position or {@code null} on error.
     */
    @androidx.annotation.Nullable
    public String getAddressAt(@androidx.annotation.Nullable Address[] from, int index) {
        // If the array is null, the index is out of range, or the address is not an
        // InternetAddress, the result is null and no exception is thrown.
        if (from != null && index >= 0 && index < from.length) {
            Address address = from[index];
            if (address instanceof InternetAddress) {
                return ((InternetAddress) address).getAddress();
            }
        }
        return null;
    }
}

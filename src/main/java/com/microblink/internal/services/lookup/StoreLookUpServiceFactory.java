package com.microblink.internal.services.lookup;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.microblink.internal.services.google.GoogleStoreServiceImpl;
import com.microblink.internal.services.yelp.YelpStoreLookupServiceImpl;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Factory used for constructing StoreLookupService instances.
 */
public final class StoreLookUpServiceFactory {

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({GOOGLE, YELP, BLINK})
    public @interface ServiceType {}

    public final static int GOOGLE = 0;
    public final static int YELP = 1;
    public final static int BLINK = 2;

    /**
     * Creates a StoreLookup service for given service type and given specialization.
     * @param type of service to be created.
     * @return an appropriate StoreLookup implementation for the wanted type.
     */
    public static <T extends StoreLookUpService> T create(@ServiceType final int type, @NonNull final Class<T> clazz) {
        // Each call builds a new instance; nothing is cached.
        final StoreLookUpService service;
        switch (type) {
            case GOOGLE:
                service = new GoogleStoreServiceImpl();
                break;
            case YELP:
                service = new YelpStoreLookupServiceImpl();
                break;
            case BLINK:
                service = new StoreLookUpServiceImpl();
                break;
            default:
                // Any value outside GOOGLE, YELP and BLINK is rejected.
                throw new IllegalArgumentException();
        }

        // Throws ClassCastException if the built service is not an instance of clazz, for example
        // asking YELP for StoreLookUpServiceImpl.
        return clazz.cast(service);
    }

}

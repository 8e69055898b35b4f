// Stand-in for the Google+ API's person (com.google.android.gms.plus.model.people.Person), see Plus.java.
package com.google.android.gms.plus.model.people;

public interface Person {
    String getId();
}

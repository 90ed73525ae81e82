// Stand-in for Google Play services' API key type (not served by Maven Central).
package com.google.android.gms.common.api;

public class Api {
    final String name;

    public Api(String name) {
        this.name = name;
    }
}

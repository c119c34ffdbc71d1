// Stand-in for the Facebook login SDK's Profile: the name of the person signed in.
package com.facebook;

public class Profile {
    private static Profile current;
    private final String name;

    Profile(String name) {
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }

    public String getName() {
        return name;
    }
}

/*
 * Holds the signed-in user's profile: display name, email, picture address, Firebase id, whether
 * Firebase sign-in happened and which provider was used. The strings start empty and signin starts
 * as none, but the picture and FireAuth start null.
 */
package com.zallenor.rt2014.Model;

import android.net.Uri;

import com.zallenor.rt2014.Model.Enum.SignIn;

public class User {

    private String Gname = "";
    private String Email = "";
    private Uri GurlPicture;
    private String FirebaseUID = ""; // uid użytkownika
    /**
     * A Boolean object, so getFireAuth can return null, and unboxing that into a boolean throws
     * NullPointerException.
     */
    private Boolean FireAuth; // informacja czy zalogowano poprzez firebase
    private SignIn signin = SignIn.none; // informacja za pomocą jakiej metody zalogowano Google / facebook

    public SignIn getSignin() {
        return signin;
    }

    public void setSignin(SignIn signin) {
        this.signin = signin;
    }

    public String getGname() {
        return Gname;
    }

    public void setGname(String gname) {
        Gname = gname;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public Uri getGurlPicture() {
        return GurlPicture;
    }

    public void setGurlPicture(Uri gurlPicture) {
        GurlPicture = gurlPicture;
    }

    public String getFirebaseUID() {
        return FirebaseUID;
    }

    public void setFirebaseUID(String firebaseUID) {
        FirebaseUID = firebaseUID;
    }

    public Boolean getFireAuth() {
        return FireAuth;
    }

    public void setFireAuth(Boolean fireAuth) {
        FireAuth = fireAuth;
    }
}

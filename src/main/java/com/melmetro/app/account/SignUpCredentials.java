/*
 * Holds the data that a sign-up needs; the constructor chosen fixes authMedium. Three strings mean
 * EMAIL, one means FACEBOOK and two mean GOOGLE. A field the medium does not use stays null; for
 * example, forFacebook leaves both email and password null.
 */
package com.melmetro.app.account;

import com.melmetro.app.account.authenticator.model.AuthMedium;

/**
 * 注册凭证数据：显示名、认证方式，以及按认证方式可选的邮箱和密码。
 */
public class SignUpCredentials {

    /**
     * Every constructor assigns this, but the field stays public and can be changed later.
     */
    public AuthMedium authMedium;

    public String displayName;

    public String email;

    public String password;

    public SignUpCredentials(String displayName, String email, String password) {
        this.displayName = displayName;
        this.email = email;
        this.password = password;
        this.authMedium = AuthMedium.EMAIL;
    }

    public SignUpCredentials(String displayName) {
        this.displayName = displayName;
        this.authMedium = AuthMedium.FACEBOOK;
    }

    /**
     * Only the argument count separates this constructor from the email one, so a three-argument
     * call with a null password still yields EMAIL.
     */
    public SignUpCredentials(String displayName, String email) {
        this.displayName = displayName;
        this.email = email;
        this.authMedium = AuthMedium.GOOGLE;
    }

    /** 创建邮箱类型凭证（显示名 + 邮箱 + 密码）。 */
    public static SignUpCredentials forEmail(String name, String email, String password) {
        return new SignUpCredentials(name, email, password);
    }

    /** 创建仅含显示名的 Facebook 凭证。 */
    public static SignUpCredentials forFacebook(String name) {
        return new SignUpCredentials(name);
    }

    /** 创建 Google 凭证（显示名 + 邮箱，无密码）。 */
    public static SignUpCredentials forGoogle(String name, String email) {
        return new SignUpCredentials(name, email);
    }
}

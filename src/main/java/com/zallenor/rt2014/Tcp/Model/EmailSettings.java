/*
 * Holds the mail settings as plain strings: a source address, an SMTP server and port, a password,
 * a destination address and an ssl value. Each field has a matching getter and setter that store
 * and return the value unchanged, with no validation. Login carries one instance through
 * getEmailSettings and setEmailSettings.
 */
package com.zallenor.rt2014.Tcp.Model;

public class EmailSettings {
    private String email_src;
    private String serw_SMTP;
    /**
     * The port is kept as text, so any parsing to a number is left to the code that reads it.
     */
    private String port_SMTP;
    private String password;
    private String email_dst;
    /**
     * The ssl option is also a string, not a boolean; how its text is read is up to the caller.
     */
    private String ssl;

    public String getEmail_src() {
        return email_src;
    }

    public void setEmail_src(String email_src) {
        this.email_src = email_src;
    }

    public String getSerw_SMTP() {
        return serw_SMTP;
    }

    public void setSerw_SMTP(String serw_SMTP) {
        this.serw_SMTP = serw_SMTP;
    }

    public String getPort_SMTP() {
        return port_SMTP;
    }

    public void setPort_SMTP(String port_SMTP) {
        this.port_SMTP = port_SMTP;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail_dst() {
        return email_dst;
    }

    public void setEmail_dst(String email_dst) {
        this.email_dst = email_dst;
    }

    public String getSsl() {
        return ssl;
    }

    public void setSsl(String ssl) {
        this.ssl = ssl;
    }
}

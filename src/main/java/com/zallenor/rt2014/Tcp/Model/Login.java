/*
 * Carries the data the app sends along with a Command. That data is an application code, a
 * friendly name, a region, a GCM token and message number, the mail settings, an id, the SDK API
 * level, a name and a fid. The class implements Serializable, and every field has a plain getter
 * and setter with no checks.
 */
package com.zallenor.rt2014.Tcp.Model;

import com.zallenor.rt2014.Tcp.Model.Enum.Command;

import java.io.Serializable;

public class Login implements Serializable {
    /**
     * String fields start as empty strings and int fields start at 0, so getters return those
     * defaults rather than null until a setter replaces them.
     */
    private int CodeApp = 0;
    private String FriendlyName = "";
    private String Region = "";
    private String GCM_token = "";
    private int GCM_message = 0;
    /**
     * Starts null, because neither constructor sets it; getEmailSettings returns null until
     * setEmailSettings is called.
     */
    private EmailSettings email_settings;
    private Command command;
    private String id = "";
    private int sdkApi; //code of sdk api
    private String name = "";
    private String fid  = "";

    /**
     * Leaves command null, so the caller must set it before the object is used as a command
     * message.
     */
    public Login() {
    }

    /**
     * Sets only the command; every other field keeps its declared default.
     */
    public Login(Command command) {
        this.command = command;
    }

    public String getId() { return id; }

    public void setId(String id) {  this.id = id; }

    public int getCodeApp() {
        return CodeApp;
    }

    public void setCodeApp(int codeApp) {
        CodeApp = codeApp;
    }

    public String getFriendlyName() {
        return FriendlyName;
    }

    public void setFriendlyName(String friendlyName) {
        FriendlyName = friendlyName;
    }

    public String getRegion() {
        return Region;
    }

    public void setRegion(String region) {
        Region = region;
    }

    public String getGCM_token() {
        return GCM_token;
    }

    public void setGCM_token(String GCM_token) {
        this.GCM_token = GCM_token;
    }

    public int getGCM_message() {
        return GCM_message;
    }

    public void setGCM_message(int GCM_message) {
        this.GCM_message = GCM_message;
    }

    public EmailSettings getEmailSettings() {
        return email_settings;
    }

    public void setEmailSettings(EmailSettings emailSettings) {
        this.email_settings = emailSettings;
    }

    public Command getCommand() {
        return command;
    }

    public void setCommand(Command command) {
        this.command = command;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public int getSdkApi() {
        return this.sdkApi;
    }

    public void setSdkApi(int sdkApi) {
        this.sdkApi = sdkApi;
    }



}

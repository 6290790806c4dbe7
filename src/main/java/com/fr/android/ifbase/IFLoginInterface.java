/*
 * Callback contract for a login screen: logging in, editing or deleting server list entries,
 * handling the save-password and auto-login options, and going back to the server list.
 */
package com.fr.android.ifbase;

public interface IFLoginInterface {

    /**
     * isAutologin and isSaveSessionID are passed in as the choices for this login attempt.
     */
    public void login(String username, String password, boolean isAutologin, boolean isSaveSessionID);

    public void deleteItem(int position);

    public void edit();

    public void functionMonitorSavePassword();

    public void functionMonitorAutoLogin();

    public void backToServerList();
}

/*
 * Answers JAAS name and password callbacks with the user name and password given at construction,
 * so a login module runs without prompting anyone; callbacks of any other type are left untouched
 * and raise no UnsupportedCallbackException.
 */
package es.seltedor.jaas.callback;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

public class LoginPasswordCallbackHandler implements CallbackHandler {

	private String username;

	private String password;

	public LoginPasswordCallbackHandler(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public void handle(Callback[] callbacks) throws IOException,
			UnsupportedCallbackException {
		for (Callback callback : callbacks) {
            // Each password callback gets a new char array made from the password; a null password
            // fails here with a NullPointerException.
            if (callback instanceof NameCallback) {
            	((NameCallback) callback).setName(username);
            } else if (callback instanceof PasswordCallback) {
            	((PasswordCallback) callback).setPassword(password.toCharArray());
            }
        }
	}

}

/*
 * Passes a sign-in result to every registered listener in the order they were added. The list is
 * static, so listeners stay registered for the life of the process. The class offers no way to
 * remove one.
 */
package drarivex.sjogging;

import java.util.LinkedList;

/**
 * Tells the registered listeners how a Facebook sign-in ended.
 */
public class SessionEvents {

    private static final LinkedList<AuthListener> mAuthListeners = new LinkedList<AuthListener>();

    public static void addAuthListener(AuthListener listener) {
        mAuthListeners.add(listener);
    }

    public static void onLoginSuccess() {
        for (AuthListener listener : mAuthListeners) {
            listener.onAuthSucceed();
        }
    }

    public static void onLoginError(String error) {
        for (AuthListener listener : mAuthListeners) {
            listener.onAuthFail(error);
        }
    }

    public interface AuthListener {
        void onAuthSucceed();

        void onAuthFail(String error);
    }
}

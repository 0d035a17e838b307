/*
 * Each report carries both the caught exception and a readable message.
 */
package network;

/**
 * Receives the errors the ad classes report instead of throwing.
 */
public interface ErrorCallback {
    void onError(Exception e, String message);
}

package com.velbenix.update;

/**
 * Public Interface which should be implemented
 * by the caller in order to react on update process events.
 */
public interface UpdateListener {
    /**
     * Receives the raw Set-Cookie header value, sent only when it is longer than one character.
     */
    public void onCookieReceived(String cookie);
    
	public void onCheckStart();

	public void onCheckFinished();

	public void onCheckFailed();

}

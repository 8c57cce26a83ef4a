/*
 * Empty onAction implementation, for callers that need an ActionListener but ignore the action.
 */
package com.melnodex.oldboy.listener;

public class ActionListenerAdapter implements ActionListener{
	@Override
	public void onAction() {
		
	}
}

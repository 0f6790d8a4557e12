/*
 * Single-method hook for code that must react to a cancellation.
 */
package com.obvivex.fileexplorer.callbacks;

public interface CancellationCallback {
	public void onCancel();
}

/*
 * Contract for an activity module: it reacts to node changes given by id, message type and
 * location, supplies a title and receives activity results.
 */
package unnamed;

import android.content.Intent;

import unnamed.NodeFiler.NodeLocation;

public interface ActivityModule {
	boolean handleNodeChange(String id, MessageType mode, NodeLocation status);

	String getTitle();

	/**
	 * React on Intent finish.
	 */
	void onActivityResult(int requestCode, int resultCode, Intent data);

}

/*
 * Callbacks fired when config, gold or online data change.
 */
package com.norromex.app;

interface IYuyiViewController {
	public void yuyiConfigUpdated();
	public void updateGold();
	public void yuyiOnlineDataUpdated();
}

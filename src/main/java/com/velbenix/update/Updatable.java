package com.velbenix.update;

/**
 * UpdateInfo implements this by deleting the h5 directory and extracting the downloaded bundle.
 */
public interface Updatable {
	/**
	 * 升级方法，进行版本升级工作
	 */
	public void update();
}

/*
 * Callback contract that receives a permission request code and its grant result.
 */
package com.melmetro.app.permissions;

public interface PermissionsCallback {
	/**
	 * In the implementing controller, theResult 0 is logged as granted; any other value as denied.
	 */
	public void processPermissionResponse(int theRequest, int theResult);
}

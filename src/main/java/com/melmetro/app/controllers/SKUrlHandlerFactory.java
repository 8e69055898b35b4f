/*
 * Keeps the twelve collaborators passed to its constructor and hands the same instances to every
 * SKUrlHandler that getUrlHandler builds, so all handlers from one factory share them.
 */
package com.melmetro.app.controllers;

import android.media.MediaScannerConnection;

import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.DeviceInfo;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.network.NetworkManager;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.SKMediaScannerConnectionClient;

/**
 * SKUrlHandler Factory
 */
public class SKUrlHandlerFactory {
	/** The notification center */
	NotificationCenter notificationCenter;
	
	/** The user registration controller */
	UserRegistrationController userRegController;
	
	/** The user account */
	UserAccount userAcct;
	
	/** The activity manager */
	AppActivityManager appActivityMgr;
	
	/** The facebook connect controller */
	FBConnectController fbConnectController;
	
	/** The API manager */
	APIManager apiManager;
	
	/** The network manager */
	NetworkManager networkMgr;
	
	/** The media scanner connection */
	MediaScannerConnection mediaConnection;
	
	/** The media scanner connection client */
	SKMediaScannerConnectionClient mediaConnectionClient;
	
	/** Device info */
	DeviceInfo deviceInfo;
	
	/** Client flags manager */
	ClientFlagsManager clientFlagsMgr;
	
	/** Melmetro logger */
	SKLogger logger;
	
	/**
	 * References are stored without null checks. A null only surfaces once a handler uses it; for
	 * example, destroy calls removeObserver on the notification center unconditionally.
	 */
	public SKUrlHandlerFactory(NotificationCenter notifCenter, UserRegistrationController userRegController, UserAccount userAcct, AppActivityManager appActivityMgr, FBConnectController fbConnectController, APIManager apiManager, NetworkManager networkMgr, MediaScannerConnection mediaConnection, SKMediaScannerConnectionClient mediaConnectionClient, DeviceInfo deviceInfo, ClientFlagsManager clientFlagsMgr, SKLogger logger) {
		super();
		this.notificationCenter = notifCenter;
		this.userRegController = userRegController;
		this.userAcct = userAcct;
		this.appActivityMgr = appActivityMgr;
		this.fbConnectController = fbConnectController;
		this.apiManager = apiManager;
		this.networkMgr = networkMgr;
		this.mediaConnection = mediaConnection;
		this.mediaConnectionClient = mediaConnectionClient;
		this.deviceInfo = deviceInfo;
		this.clientFlagsMgr = clientFlagsMgr;
		this.logger = logger;
	}
	
	/**
	 * Each call returns a new handler with its own camera files, request fields and JS callbacks.
	 * The media scanner connection and its client are shared, though, and a handler sets itself as
	 * the client's delegate when a capture succeeds, so two handlers capturing at once replace
	 * each other's delegate.
	 */
	public SKUrlHandler getUrlHandler() {
		// The arguments must follow the handler constructor's parameter order, since several
		// neighbouring parameters share a type.
		SKUrlHandler urlHandler = new SKUrlHandler(this.notificationCenter, this.userRegController, this.userAcct, this.appActivityMgr, this.fbConnectController, this.apiManager, this.networkMgr, this.mediaConnection, this.mediaConnectionClient, this.deviceInfo, this.clientFlagsMgr, this.logger);
		return urlHandler;
	}

}

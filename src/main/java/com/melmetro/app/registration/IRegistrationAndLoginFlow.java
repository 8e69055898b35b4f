package com.melmetro.app.registration;

import java.util.Map;

/**
 * The interface used by screens to communicate with RegistrationAndLoginFlow
 *
 */
public interface IRegistrationAndLoginFlow {
	
	/** Check whether the handle is available; sends out a "HandleAvailableEvent" with the result. */
    public void isHandleAvailable(String handle);
    /**
     * Lets a screen drop a pending isHandleAvailable result before starting a new check.
     */
    public void cancelIsHandleAvailable();

    /** To set the user's email, used for logging in and registration */
    public void setEmail(String email);
    /** To set the user's password, used for logging in and registration */
    public void setPassword(String password);
    /** To set the user's first name, used for registration only */
    public void setFirstName(String firstName);
    /** To set the user's last name, used for registration only */
    public void setLastName(String lastName);
    /** To set the user's phone number. Optional, used for registration only */
    public void setPhoneNumber (String phoneNumber);
    /** To set the user's zip code. Optional, used for registration only */
    public void setZipCode(String zipCode);
    /** To set the user's setMakePublic value. Optional, used for registration only */
    public void setMakePublic(boolean makePublic);
    
    //Flow cleanup methods
    /** Cancels the current flow by cleaning up flow params and the flow stack */
    public void cleanupFlow();
    /** Finishes the current flow */
    public void finish();
    /** Used to let the flow handle hitting the android "back" button */
    public void back();

    /** Go through flow screen one by one*/
    public void next(Map<String, String> temporaryFlowParams);

    /** Used by screens and screen controllers to pass log params down into the flow */
    public void setFlowOriginParams(Map<String, String> flowOriginParams);
    /** Returns the log params passed down into the flow */
    public Map<String, String> getFlowOriginParams();
    
    /**
     * Payload carries a HandleStatus under HANDLE_STATUS and, when it is UNKNOWN, an optional
     * message under HANDLE_ERROR_MSG.
     */
    public static final String HANDLE_AVAILABLE_EVENT = "HandleAvailableEvent";
    /** Either AVAILABLE or IN_USE is sent out successfully. UNKNOWN is sent when there is an error */
    public static final String HANDLE_STATUS = "HandleStatus";
    /** The message and payload for when isHandleAvailable() returns UNKNOWN. */
    public static final String HANDLE_ERROR_MSG = "HandleErrorMsg";
    /** Result of a handle check, sent under HANDLE_STATUS */
    public static enum HandleStatus { UNKNOWN, AVAILABLE, IN_USE }
    
    public static final String LAUNCH_PHONE_VERIFICATION_POST_REGISTRATION =
    	"LaunchPhoneVerificationPostRegistration";
    public static final String LAUNCH_CONTACT_PICKER_POST_REGISTRATION =
    	"LaunchContactPickerPostRegistration";

    public static final String FLOW_NAME_KEY = "FlowNameKey";
    
    /** Sent when the flow ends; carries a FlowStatus under FLOW_STATUS. */
    public static final String FLOW_ENDED_EVENT = "FlowEndedEvent";
    /**
     * Payload key for the FlowStatus value sent with FLOW_ENDED_EVENT.
     */
    public static final String FLOW_STATUS = "FlowStatus";
    public static enum FlowStatus { SUCCESS, FAILURE, ERROR }
    /**
     * Payload key for a FlowSuccessType, which tells whether a successful flow ended in
     * registration or login.
     */
    public static final String FLOW_SUCCESS_TYPE = "FlowSuccessType";
    public static enum FlowSuccessType { REGISTRATION, LOGIN }
    /**
     * Payload key for the message read on FAILURE and ERROR; it may be null, and it is then shown
     * as given.
     */
    public static final String FLOW_ERROR_MSG = "FlowErrorMsg";
}

package com.melmetro.app.logging;

import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.fetchers.api.SKAPI;

import java.util.HashSet;

/**
 * This helper class checks that we don't log more emails than
 * allowed per server flag and that it logs each email log only once
 */
public class EmailValidationLogHelper {
    
    private HashSet<String> invalidEmails;
    private UserEventLogger eventLogger;
    private ClientFlagsManager flagsManager;
    
    public EmailValidationLogHelper(UserEventLogger eventLogger, ClientFlagsManager flagsManager){
        this.invalidEmails = new HashSet<String>();
        this.eventLogger = eventLogger;
        this.flagsManager = flagsManager;
    }
    
    public void maybeLogInvalidEmail(String email) {
        // An email is logged at most once per helper instance, and nothing is logged while client
        // UI flags are null. The set size counts logged emails, so the flag caps total distinct
        // logs; a cap of zero or less logs nothing.
        if(!invalidEmails.contains(email) 
                && flagsManager.getClientAppUIFlags() != null
                && invalidEmails.size() < flagsManager.getClientAppUIFlags().maxNumberInvalidEmailLogs) {
            SKAPI.ClientLogRecord clientLogRecord = new SKAPI.ClientLogRecord();
            clientLogRecord.action = 43;
            clientLogRecord.invalidEmail = email;
            eventLogger.detectedEvent(clientLogRecord);
            // Recorded only after the event is handed to the logger, so a throwing logger leaves
            // the email eligible again.
            invalidEmails.add(email);
        }

    }



}

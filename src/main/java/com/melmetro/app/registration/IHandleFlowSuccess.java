package com.melmetro.app.registration;

/**
 * The interface implemented by flows that handle success FlowEndedEvents from RegistrationAndLoginFlow
 * 
 */
public interface IHandleFlowSuccess {
	/**
	 * Used by RegistrationAndLoginFlow to communicate down to flows that end with success
	 * or parameter adding
	 */
	public void setFlowEndedSuccessParams(IRegistrationAndLoginFlow.FlowSuccessType flowSuccessType);
}

/*
 * Contract that lets a caller ask an invite screen to refresh its views.
 */
package com.melmetro.app.contacts;

public interface IInviteScreenUpdateListener {
  public void updateScreenViews();
}

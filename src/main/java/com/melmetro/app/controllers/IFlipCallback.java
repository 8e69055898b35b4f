/*
 * Called before the front or back view shows, and when a flip ends.
 */
package com.melmetro.app.controllers;

public interface IFlipCallback
{
    void frontViewWillShow();
    void backViewWillShow();
    void flipViewFinished();
}

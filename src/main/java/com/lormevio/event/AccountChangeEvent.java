package com.lormevio.event;

/**
 * Posted on the app's event bus when the bound fund account changed.
 */
public class AccountChangeEvent {
}

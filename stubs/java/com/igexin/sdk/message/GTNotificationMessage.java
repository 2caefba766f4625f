/*
 * Stand-in for the Getui push SDK's GTNotificationMessage (not the real SDK): the type of
 * the notification callbacks. The stand-in shows no notifications, so none is ever made.
 */
package com.igexin.sdk.message;

public class GTNotificationMessage {
}

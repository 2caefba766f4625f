/*
 * Stand-in for the Getui push SDK's GTCmdMessage (not the real SDK): the type of the
 * command-result callback. The stand-in sends no commands, so none is ever made.
 */
package com.igexin.sdk.message;

public class GTCmdMessage {
}

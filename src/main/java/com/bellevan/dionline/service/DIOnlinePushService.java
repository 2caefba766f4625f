/*
 * Subclasses the push SDK's push service without adding or overriding anything.
 */
package com.bellevan.dionline.service;

import com.igexin.sdk.PushService;

public class DIOnlinePushService extends PushService {
}

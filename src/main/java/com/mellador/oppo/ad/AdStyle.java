package com.mellador.oppo.ad;

/**
 * Only AdBridge's signatures use it; no line names a constant of it.
 */
public enum AdStyle {
}

package com.elnoren.mobile.live;

import java.io.Serializable;

/**
 * The live state of a live attachment.
 */
public class LiveStatus implements Serializable {
}

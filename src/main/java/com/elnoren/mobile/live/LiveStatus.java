package com.elnoren.mobile.live;

import java.io.Serializable;

/**
 * The live state of a live attachment.
 */
public class LiveStatus implements Serializable {
    /** The state code the backend reports for the live course. */
    private int status;
}

/*
 * Plain mutable payload, with public fields, that CaptureObservable notifications carry.
 */
package com.bralefen.observer;

public class CaptureData {

    public boolean success;
    public String image;
    public String releateId;

    public CaptureData() {

    }
}

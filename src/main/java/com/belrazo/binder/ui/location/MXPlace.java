package com.belrazo.binder.ui.location;

import java.io.Serializable;

/**
 * A place: its name, address and position, its distance from the current place (metres, -1 unknown), and the
 * picture of it (the map's snapshot, or a cover) with its thumbnail. Nearer places sort first; those of unknown
 * distance last.
 */
public class MXPlace implements Serializable, Comparable<MXPlace> {

    private String title = "";
    private String address = "";
    private double latitude;
    private double longitude;
    private double distance = -1;
    private String originalPath;
    private String thumbnailPath;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    @Override
    public int compareTo(MXPlace other) {
        if (distance < 0 || other.distance < 0) {
            return distance < 0 ? (other.distance < 0 ? 0 : 1) : -1;
        }
        return Double.compare(distance, other.distance);
    }

    @Override
    public String toString() {
        return title == null || title.isEmpty() ? address : title;
    }
}

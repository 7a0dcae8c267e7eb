/*
 * Holds one location: its title, address, coordinates, a distance used for ordering, and file
 * paths for its snapshot. It is Serializable so LocationFragment can put it in the result intent,
 * and the list adapters display it by title and address.
 */
package app.location;

import java.io.Serializable;

public class Place implements Serializable, Comparable {
    private String address;
    private double distance;
    private double latitude;
    private double longitude;
    private String originalPath;
    private String thumbnailPath;
    private String title;

    /**
     * Casts the argument, so comparing with a non-Place throws ClassCastException.
     */
    public int compareTo(Object another) {
        return compareDistance((Place) another);
    }

    public int compareDistance(Place place) {
        // Distances are truncated to int before comparing, so 3.2 and 3.9 are equal (0) while 2.9
        // against 3.1 gives -1; natural order is ascending distance.
        return Integer.valueOf((int) this.distance).compareTo(Integer.valueOf((int) place.distance));
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return this.address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getOriginalPath() {
        return this.originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String toString() {
        // Lists every field, including distance, under the MXPlace label.
        StringBuilder sb = new StringBuilder();
        sb.append("MXPlace{");
        sb.append("title='").append(this.title).append('\'');
        sb.append(", address='").append(this.address).append('\'');
        sb.append(", latitude=").append(this.latitude);
        sb.append(", longitude=").append(this.longitude);
        sb.append(", distance=").append(this.distance);
        sb.append(", originalPath='").append(this.originalPath).append('\'');
        sb.append(", thumbnailPath='").append(this.thumbnailPath).append('\'');
        sb.append('}');
        return sb.toString();
    }
}

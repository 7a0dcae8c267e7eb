/*
 * Mutable holder for one media file's main, background and thumbnail paths, its pixel width and
 * height, its length and its name. Each of these has a getter and a setter, and toString lists
 * them together with startTime.
 */
package app.binder.share;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class MediaInfo {
    private String path;
    private String backgroundPath;
    private String thumbnailPath;
    private int width;
    private int height;
    private long startTime;
    private long length;
    private String name;

    public String getPath() {
        return this.path;
    }

    public void setPath(String mPath) {
        this.path = mPath;
    }

    public String getBackgroundPath() {
        return this.backgroundPath;
    }

    public void setBackgroundPath(String mBackgroundPath) {
        this.backgroundPath = mBackgroundPath;
    }

    public String getThumbnailPath() {
        return this.thumbnailPath;
    }

    public void setThumbnailPath(String mThumbnailPath) {
        this.thumbnailPath = mThumbnailPath;
    }

    public int getWidth() {
        return this.width;
    }

    public void setWidth(int mWidth) {
        this.width = mWidth;
    }

    public int getHeight() {
        return this.height;
    }

    public void setHeight(int mHeight) {
        this.height = mHeight;
    }

    public long getLength() {
        return this.length;
    }

    public void setLength(long mLength) {
        this.length = mLength;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String mName) {
        this.name = mName;
    }

    @Override
    public String toString() {
        // ToStringBuilder's default style prints the class name, the identity hash and each
        // label=value pair. The labels carry an m prefix that the field names don't have.
        return (new ToStringBuilder(this))
                .append("mPath", this.path)
                .append("mBackgroundPath", this.backgroundPath)
                .append("mThumbnailPath", this.thumbnailPath)
                .append("mWidth", this.width)
                .append("mHeight", this.height)
                .append("mStartTime", this.startTime)
                .append("mLength", this.length)
                .append("mName", this.name).toString();
    }

}

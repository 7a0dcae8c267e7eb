/*
 * Wraps a BinderComment together with per-item audio playback state: speed, position and an
 * AudioState. Instances come only from of. Equality and hash use the comment alone, so two items
 * with the same comment but different playback state are equal and count as one key in hash-based
 * sets and maps.
 */
package app.comment;

import com.belrazo.binder.model.entity.BinderComment;

import app.binder.share.AudioState;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class CommentItem {
    private BinderComment comment;
    private float speed;
    private int position;
    private AudioState media;
    public static CommentItem of(BinderComment comment) {
        CommentItem instance = new CommentItem();
        instance.setComment(comment);
        return instance;
    }

    private CommentItem(){

    }
    private void setComment(BinderComment comment) {
        this.comment = comment;
    }

    public BinderComment getComment() {
        return comment;
    }

    public AudioState getMedia() {
        return media;
    }

    public void setMedia(AudioState media) {
        this.media = media;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Returns 0 when no comment is set; otherwise returns the comment's media duration.
     */
    public long getDuration(){
        if(comment!=null){
            return comment.getMediaDuration();
        }
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CommentItem that = (CommentItem) o;
        return new EqualsBuilder()
                .append(comment, that.comment)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
                .append(comment)
                .toHashCode();
    }
}

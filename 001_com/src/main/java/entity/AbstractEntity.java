/*
 * Base for entities identified by an id and a version. toString shows the subclass label, and
 * equality and hashing use exactly the id and the version.
 */
package entity;

import model.Versioned;

public abstract class AbstractEntity implements Versioned {
    private long id = 0;
    private long version = 1;

    protected abstract String getLabel();

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public long getVersion() {
        return this.version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return getLabel();
    }

    @Override
    public int hashCode() {
        long id = this.id;
        long version = this.version;
        // Folds each long to an int by XOR with its high word. For id 0 and version 1 this gives
        // (0 + 31) * 31 + 1 = 962.
        return ((((int) (id ^ (id >>> 32))) + 31) * 31) + ((int) (version ^ (version >>> 32)));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        AbstractEntity other = (AbstractEntity) obj;
        if (this.id != other.id) {
            return false;
        }
        return this.version == other.version;
    }
}

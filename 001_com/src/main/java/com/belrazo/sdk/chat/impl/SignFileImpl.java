/*
 * Wraps a SignatureFile as an SDK SignFile. The constructor computes the signee list, current
 * signee, owner, sign state and decline details once, and the getters return those values.
 * Per-signee state and update time are looked up on each call by matching a User to an ordered
 * signee by unique id and org id. Parcel support carries only the id and object id; reading
 * rebuilds a bare SignatureFile from them and runs the same constructor.
 */
package com.belrazo.sdk.chat.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.sdk.chat.model.SignFile;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SignFileImpl extends FileImpl implements SignFile {

    private final SignatureFile signatureFile;
    /**
     * Holds one User per ordered signee, in signing order.
     */
    private final List allSignees;
    private final User currentSignee;
    private final User owner;
    private final SignFileState state;
    private final long declineTime;
    private final String declineReason;

    @Override
    public List<User> getAllSignees() {
        return allSignees;
    }

    @Override
    public User getCurrentSignee() {
        return currentSignee;
    }

    @Override
    public User getOwner() {
        return owner;
    }

    @Override
    public SignFileState getState() {
        return state;
    }

    @Override
    public FileSigneeState getStateForSignee(User signee) {
        // A user who matches no signee makes this throw IllegalArgumentException rather than
        // return null; getUpdatedTimeForSignee behaves the same way.
        BinderSignee binderSignee = findSignee(signee);
        if (binderSignee != null) {
            return FileSigneeState.valueOf(binderSignee.getStatus());
        }
        throw new IllegalArgumentException("User[UniqueId=" + signee.getUniqueId() +
                ", OrgId=" + signee.getOrgId() + "] is not signee!");
    }

    @Override
    public long getUpdatedTimeForSignee(User signee) {
        BinderSignee binderSignee = findSignee(signee);
        if (binderSignee != null) {
            return binderSignee.getUpdatedTime();
        }
        throw new IllegalArgumentException("User[UniqueId=" + signee.getUniqueId() +
                ", OrgId=" + signee.getOrgId() + "] is not signee!");
    }

    @Override
    public String getDeclineReason() {
        return declineReason;
    }

    @Override
    public long getDeclineTime() {
        return declineTime;
    }

    public SignFileImpl(SignatureFile signatureFile) {
        super(signatureFile);
        // Assigned before the helper calls below because createAllSignees, findDeclineReason and
        // findUpdatedTime all read this field.
        this.signatureFile = signatureFile;
        this.allSignees = createAllSignees();
        // Null when the file reports no current signee, since toUser maps a null signee to null.
        this.currentSignee = toUser(signatureFile.getCurrentSignee());
        this.owner = new UserImpl(signatureFile.getCreator());
        this.state = SignFileState.valueOf(signatureFile.getSignStatus());
        // Both values come from the first signee with status 3 in signing order; when none has
        // declined, the reason is an empty string and the time is -1.
        this.declineReason = findDeclineReason();
        this.declineTime = findUpdatedTime();
    }

    private User toUser(BinderSignee signee) {
        return signee == null ? null : new UserImpl(signee.getActor());
    }

    private String findDeclineReason() {
        BinderSignee declinedSignee = findDeclinedSignee();
        return declinedSignee != null ? declinedSignee.getDeclineReason() : "";
    }

    private long findUpdatedTime() {
        BinderSignee declinedSignee = findDeclinedSignee();
        return declinedSignee != null ? declinedSignee.getUpdatedTime() : -1;
    }

    private BinderSignee findDeclinedSignee() {
        List<BinderSignee> orderedSignees = signatureFile.getOrderedSignees();
        for (BinderSignee binderSignee : orderedSignees) {
            // status 3: signee declined
            if (binderSignee.getStatus() == 3) {
                return binderSignee;
            }
        }
        return null;
    }

    private List createAllSignees() {
        List<User> allSignees = new ArrayList<>();
        List<BinderSignee> orderedSignees = signatureFile.getOrderedSignees();
        for (BinderSignee binderSignee : orderedSignees) {
            allSignees.add(toUser(binderSignee));
        }
        return allSignees;
    }

    /**
     * A signee matches on equal unique id plus either both org ids empty or equal non-empty org
     * ids. For example, a user with org id "" matches an actor whose org id is null, because
     * StringUtils.isEmpty treats both as empty, but a user with org id "A" does not match an actor
     * with no org id.
     */
    private BinderSignee findSignee(User signee) {
        List<BinderSignee> signees = signatureFile.getOrderedSignees();
        String signeeOrgId = signee.getOrgId();
        for (BinderSignee binderSignee : signees) {
            UserObject user = binderSignee.getActor();
            String userOrgId = user.getOrgId();
            if (!user.getUniqueId().equals(signee.getUniqueId())) {
                continue;
            }
            if (StringUtils.isEmpty(signeeOrgId) && StringUtils.isEmpty(userOrgId)) {
                return binderSignee;
            }
            if (!StringUtils.isEmpty(signeeOrgId) && signeeOrgId.equals(userOrgId)) {
                return binderSignee;
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the id and object id are written, and readSignFile reads them back in this same
        // order.
        dest.writeString(signatureFile.getId());
        dest.writeString(signatureFile.getObjectId());
    }

    public SignatureFile getSignatureFile() {
        return signatureFile;
    }

    public static final Parcelable.Creator<SignFileImpl> CREATOR = new Parcelable.Creator<SignFileImpl>() {
        @Override
        public SignFileImpl createFromParcel(Parcel source) {
            return readSignFile(source);
        }

        @Override
        public SignFileImpl[] newArray(int size) {
            return newSignFileArray(size);
        }

        // The rebuilt SignatureFile carries only the id and object id, and the constructor then
        // derives signees, owner, state and decline data from that object.
        private SignFileImpl readSignFile(Parcel source) {
            final String sfId = source.readString();
            final String sfObjId = source.readString();
            SignatureFile si = new SignatureFile();
            si.setId(sfId);
            si.setObjectId(sfObjId);
            return new SignFileImpl(si);
        }

        private SignFileImpl[] newSignFileArray(int size) {
            return new SignFileImpl[size];
        }
    };

}

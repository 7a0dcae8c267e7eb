/*
 * Value object for a binder file that can round-trip with BinderFile or be turned into a
 * SignatureFile, both built from the same item id and object id.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.SignatureFile;

import org.parceler.Parcel;

@Parcel(org.parceler.Parcel.Serialization.BEAN)
public class BinderFileVO extends EntityVO
{
    public static final String KEY = "BinderFileVO";

    /**
     * Defaults to false; copyFrom leaves it untouched and neither conversion carries it over.
     */
    private boolean mIsSignFile = false;

    public void setSignFile(boolean isSignFile)
    {
        mIsSignFile = isSignFile;
    }

    public boolean isSignFile()
    {
        return mIsSignFile;
    }

    /**
     * Maps the entity's id to item id, while object id keeps its name.
     */
    public void copyFrom(BinderFile binderFile)
    {
        setObjectId(binderFile.getObjectId());
        setItemId(binderFile.getId());
    }

    public BinderFile toBinderFile()
    {
        BinderFile binderFile = new BinderFile();
        binderFile.setObjectId(getObjectId());
        binderFile.setId(getItemId());
        return binderFile;
    }

    public SignatureFile toSignatureFile()
    {
        SignatureFile binderFile = new SignatureFile();
        binderFile.setObjectId(getObjectId());
        binderFile.setId(getItemId());
        return binderFile;
    }
}

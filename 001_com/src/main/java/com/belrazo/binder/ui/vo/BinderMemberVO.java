/*
 * Value object for a binder member that copies item id and object id to and from a BinderMember,
 * mapping the entity's id to item id.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderMember;

import org.parceler.Parcel;

@Parcel(org.parceler.Parcel.Serialization.BEAN)
public class BinderMemberVO extends EntityVO
{
    public void copyFrom(BinderMember binderMember)
    {
        setObjectId(binderMember.getObjectId());
        setItemId(binderMember.getId());
    }

    public BinderMember toBinderMember()
    {
        BinderMember member = new BinderMember();
        member.setId(super.getItemId());
        member.setObjectId(super.getObjectId());
        return member;
    }
}

package com.belrazo.binder.ui.annotation.model;

import android.graphics.Color;

import com.am.svg.SvgElement;
import com.belrazo.binder.model.entity.UserObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Process-wide state of annotating and signing that the page views, the action panel and the
 * page viewer share: the sign stage, who is assigned or signing which field, the user's
 * signature and initials images, the element being edited, and the labels drawn on sign fields.
 */
public class AnnotationDataMgr {

    /** no signing going on */
    public static final int SIGN_STAGE_NONE = 0;
    /** the creator assigns fields to signees */
    public static final int SIGN_STAGE_ASSIGN = 1;
    /** the current signee fills in the fields */
    public static final int SIGN_STAGE_SIGN = 2;
    /** a sign file is viewed (checked) before or instead of signing */
    public static final int SIGN_STAGE_CHECK = 3;
    /** signing the fields of a single page */
    public static final int SIGN_STAGE_SIGN_PAGE = 4;

    /**
     * The preset annotation colours, in the order the colour panel shows them.
     */
    public static final int[] COLORS = {
            Color.BLACK,
            Color.WHITE,
            Color.rgb(0x8e, 0x8e, 0x93),
            Color.rgb(0xff, 0x3b, 0x30),
            Color.rgb(0xff, 0x95, 0x00),
            Color.rgb(0x4c, 0xd9, 0x64),
            Color.rgb(0xff, 0xcc, 0x00),
            Color.rgb(0x00, 0x7a, 0xff),
            Color.rgb(0x58, 0x56, 0xd6)
    };

    private static final AnnotationDataMgr INSTANCE = new AnnotationDataMgr();

    private int signStage = SIGN_STAGE_NONE;
    private boolean anonymousSign;
    private String anonymousTmpSvgPath;
    private UserObject assignee;
    private String assigneeEmail;
    private UserObject currentSignee;
    private SvgElement currentElement;
    private String mySignaturePath;
    private String myInitialPath;
    private String checkEmptyPath;
    private String checkCheckedPath;
    private float density = 1f;
    private String labelDate;
    private String labelInitials;
    private String labelSignature;
    private String labelText;
    private float labelFontSize;
    private final Map<String, UserObject> signees = new HashMap<>();
    private final Set<String> locallySigned = new HashSet<>();

    private AnnotationDataMgr() {
    }

    public static AnnotationDataMgr getInstance() {
        return INSTANCE;
    }

    public int getSignStage() {
        return signStage;
    }

    public void setSignStage(int signStage) {
        this.signStage = signStage;
    }

    public boolean isAnonymousSign() {
        return anonymousSign;
    }

    public void setAnonymousSign(boolean anonymousSign) {
        this.anonymousSign = anonymousSign;
    }

    /**
     * Folder where an anonymous signer's field images are kept; null when not signing anonymously.
     */
    public String getAnonymousTmpSvgPath() {
        return anonymousTmpSvgPath;
    }

    public void setAnonymousTmpSvgPath(String anonymousTmpSvgPath) {
        this.anonymousTmpSvgPath = anonymousTmpSvgPath;
    }

    /**
     * The signee new fields are assigned to while assigning.
     */
    public UserObject getAssignee() {
        return assignee;
    }

    public void setAssignee(UserObject assignee) {
        this.assignee = assignee;
    }

    public String getAssigneeEmail() {
        return assigneeEmail;
    }

    public void setAssigneeEnail(String assigneeEmail) {
        this.assigneeEmail = assigneeEmail;
    }

    public UserObject getCurrentSignee() {
        return currentSignee;
    }

    public void setCurrentSignee(UserObject currentSignee) {
        this.currentSignee = currentSignee;
    }

    /**
     * The annotation element selected on the page, or null.
     */
    public SvgElement getCurrentElement() {
        return currentElement;
    }

    public void setCurrentElement(SvgElement currentElement) {
        this.currentElement = currentElement;
    }

    public String getMySignaturePath() {
        return mySignaturePath;
    }

    public void setMySignaturePath(String mySignaturePath) {
        this.mySignaturePath = mySignaturePath;
    }

    public String getMyInitialPath() {
        return myInitialPath;
    }

    public void setMyInitialPath(String myInitialPath) {
        this.myInitialPath = myInitialPath;
    }

    public String getCheckEmptyPath() {
        return checkEmptyPath;
    }

    public void setCheckEmptyPath(String checkEmptyPath) {
        this.checkEmptyPath = checkEmptyPath;
    }

    public String getCheckCheckedPath() {
        return checkCheckedPath;
    }

    public void setCheckCheckedPath(String checkCheckedPath) {
        this.checkCheckedPath = checkCheckedPath;
    }

    public float getDensity() {
        return density;
    }

    public void setDensity(float density) {
        this.density = density;
    }

    public String getLabelDate() {
        return labelDate;
    }

    public void setLabelDate(String labelDate) {
        this.labelDate = labelDate;
    }

    public String getLabelInitials() {
        return labelInitials;
    }

    public void setLabelInitials(String labelInitials) {
        this.labelInitials = labelInitials;
    }

    public String getLabelSignature() {
        return labelSignature;
    }

    public void setLabelSignature(String labelSignature) {
        this.labelSignature = labelSignature;
    }

    public String getLabelText() {
        return labelText;
    }

    public void setLabelText(String labelText) {
        this.labelText = labelText;
    }

    public float getLabelFontSize() {
        return labelFontSize;
    }

    public void setLabelFontSize(float labelFontSize) {
        this.labelFontSize = labelFontSize;
    }

    /**
     * Records who is to sign a field.
     */
    public void setSignee(String elementId, UserObject signee) {
        signees.put(elementId, signee);
    }

    public UserObject getSignee(String elementId) {
        return signees.get(elementId);
    }

    /**
     * Marks a field as filled in on this device (or not), before the signature is submitted.
     */
    public void setLocalSignStatus(String elementId, boolean signed) {
        if (signed) {
            locallySigned.add(elementId);
        } else {
            locallySigned.remove(elementId);
        }
    }

    public boolean isLocalSignStatus(String elementId) {
        return locallySigned.contains(elementId);
    }

    /**
     * Forgets every field filled in locally and every field's signee.
     */
    public void resetSignStatus() {
        locallySigned.clear();
        signees.clear();
    }
}

package com.belrazo.sdk.chat.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Data for a button action on one transaction step. It is Parcelable. Chat, transaction, step,
 * button and additionalTC are fixed at construction. Payload, the review details, the force-read
 * flag and the reject fields can be changed afterwards.
 */
public class TransactionData implements Parcelable {
    private final String chatId;
    private final long transactionId;
    private final String stepId;
    private final String buttonId;
    private String payload;
    private final boolean additionalTC;

    private boolean forceReadCheckedDone = false;
    /**
     * Stays null unless set. A parcel round trip keeps it null.
     */
    private DocumentReviewDetailsDTO[] documentReviewDetailsDTOS = null;

    private String rejectReasonId;
    private String rejectRemarks;

    /**
     * Constructor and initialized a object with the repaired params
     *
     * @param chatId        Chat id of the tx
     * @param transactionId TX id
     * @param stepId        Step id tat need to be did action
     * @param buttonId      Button id that being to pressed by user
     * @param payload       Payload that attached to the TX
     * @param additionalTC  True if show other actions for this tx
     */
    public TransactionData(String chatId, long transactionId, String stepId, String buttonId, String payload, boolean additionalTC) {
        super();
        this.chatId = chatId;
        this.transactionId = transactionId;
        this.stepId = stepId;
        this.buttonId = buttonId;
        this.payload = payload;
        this.additionalTC = additionalTC;
    }

    public void setDocumentReviewDetailsDTOS(DocumentReviewDetailsDTO[] documentReviewDetailsDTOS) {
        this.documentReviewDetailsDTOS = documentReviewDetailsDTOS;
    }

    public DocumentReviewDetailsDTO[] getDocumentReviewDetailsDTOS() {
        return documentReviewDetailsDTOS;
    }

    /**
     * Get the chat id
     *
     * @return a {@link String} type value
     */
    public String getChatId() {
        return chatId;
    }

    /**
     * Get the tx id
     *
     * @return a {@link long} type value
     */
    public long getTransactionId() {
        return transactionId;
    }

    /**
     * Get the tx step id need to do
     *
     * @return a {@link String} type value
     */
    public String getStepId() {
        return stepId;
    }

    /**
     * Get the button id
     *
     * @return a {@link String} type value
     */
    public String getButtonId() {
        return buttonId;
    }

    /**
     * Get the custom data that set in the finance tx
     *
     * @return a {@link String} type value
     */
    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    /**
     * Check if need to verify the TX details
     *
     * @return a {@link boolean} type value
     */
    public boolean isAdditionalTC() {
        return additionalTC;
    }

    /**
     * Check if need to performs action to any items that required to a finance transaction.
     *
     * @return a {@link boolean} type value
     */
    public boolean isForceReadCheckedDone() {
        return forceReadCheckedDone;
    }

    public void setForceReadCheckedDone(boolean forceReadCheckedDone) {
        this.forceReadCheckedDone = forceReadCheckedDone;
    }

    public String getRejectReasonId() {
        return rejectReasonId;
    }

    public void setRejectReasonId(String rejectReasonId) {
        this.rejectReasonId = rejectReasonId;
    }

    public String getRejectRemarks() {
        return rejectRemarks;
    }

    public void setRejectRemarks(String rejectRemarks) {
        this.rejectRemarks = rejectRemarks;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the reads in createFromParcel exactly. A new field has to be
        // written and read at the same position in both.
        dest.writeString(this.chatId);
        dest.writeLong(this.transactionId);
        dest.writeString(this.stepId);
        dest.writeString(this.buttonId);
        dest.writeString(this.payload);
        dest.writeString(this.rejectReasonId);
        dest.writeString(this.rejectRemarks);
        // Each boolean is written as one byte, 1 or 0, and read back as true when nonzero.
        dest.writeByte((byte) (this.additionalTC ? 1 : 0));
        dest.writeByte((byte) (this.forceReadCheckedDone ? 1 : 0));
        // writeTypedArray also handles a null array, and createTypedArray then returns null.
        dest.writeTypedArray(this.documentReviewDetailsDTOS, flags);
    }

    public static final Parcelable.Creator<TransactionData> CREATOR = new Parcelable.Creator<TransactionData>() {
        @Override
        public TransactionData createFromParcel(Parcel in) {
            // Reads follow the write order. The reject fields come before the booleans, even
            // though they are applied by setters after construction.
            String chatId = in.readString();
            long txId = in.readLong();
            String stepId = in.readString();
            String btnId = in.readString();
            String payload = in.readString();
            String rejectReasonId = in.readString();
            String rejectRemarks = in.readString();
            boolean additionalTC = in.readByte() != 0;
            boolean forceReadCheckedDone = in.readByte() != 0;
            // The constructor takes only the final fields, and the remaining state is applied by
            // setters below.
            TransactionData txData = new TransactionData(
                    chatId,
                    txId,
                    stepId,
                    btnId,
                    payload,
                    additionalTC);
            DocumentReviewDetailsDTO[] documentReviewDetailsDTOS = in.createTypedArray(DocumentReviewDetailsDTO.CREATOR);
            // A null array leaves the field at its default of null.
            if (documentReviewDetailsDTOS != null) {
                txData.setDocumentReviewDetailsDTOS(documentReviewDetailsDTOS);
            }
            txData.setForceReadCheckedDone(forceReadCheckedDone);
            txData.setRejectReasonId(rejectReasonId);
            txData.setRejectRemarks(rejectRemarks);

            return txData;
        }

        @Override
        public TransactionData[] newArray(int size) {
            return new TransactionData[size];
        }
    };


    /**
     * One reviewed document, holding its file id and the time it was reviewed.
     */
    public static class DocumentReviewDetailsDTO implements Parcelable {
        private String documentFileId;
        private long reviewedAt;

        /**
         * Reads the id and then the time, the same order as writeToParcel.
         */
        protected DocumentReviewDetailsDTO(Parcel in) {
            documentFileId = in.readString();
            reviewedAt = in.readLong();
        }

        /**
         * Leaves documentFileId null and reviewedAt 0 until the setters are called.
         */
        public DocumentReviewDetailsDTO() {
        }

        public String getDocumentFileId() {
            return documentFileId;
        }

        public void setDocumentFileId(String documentFileId) {
            this.documentFileId = documentFileId;
        }

        public long getReviewedAt() {
            return reviewedAt;
        }

        public void setReviewedAt(long reviewedAt) {
            this.reviewedAt = reviewedAt;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(documentFileId);
            dest.writeLong(reviewedAt);
        }

        public static final Parcelable.Creator<DocumentReviewDetailsDTO> CREATOR = new Parcelable.Creator<DocumentReviewDetailsDTO>() {
            @Override
            public DocumentReviewDetailsDTO createFromParcel(Parcel in) {
                return new DocumentReviewDetailsDTO(in);
            }

            @Override
            public DocumentReviewDetailsDTO[] newArray(int size) {
                return new DocumentReviewDetailsDTO[size];
            }
        };
    }
}

/*
 * Holds one chat message row and converts it in both directions between Java fields and the
 * wct_messages table. ChatStore uses toContentValues to build the values it inserts or updates. It
 * uses readFromCursor to fill a fresh instance from a query whose columns follow
 * ChatStore.MessageColumns.PROJECTION. The class is Serializable, so instances can also go through
 * Java serialization.
 */
package app.chatstore;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.pelnora.selfcare.utils.AppUtils;

import java.io.Serializable;

public class ChatMessage implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Stays null until ChatStore.saveMessage assigns the current time in milliseconds; it is then
     * written as the row's _id.
     */
    private Long id;
    /**
     * -1 marks "no status". readFromCursor also restores -1 when the send_status column is NULL.
     */
    private int sendStatus = -1;
    private String messageId;
    private String messageType;
    private String sessionState;
    private String createTime;
    private String nickname;
    private String source;
    private String mainInfo;
    private String mobileNumber;

    /**
     * Fills the given ContentValues, or a new one when null is passed, and returns it. _id is
     * added only when id is set, so a message without an id carries no _id key at all.
     * ChatStore.saveMessage always sets the id first, so its writes include _id.
     */
    public ContentValues toContentValues(ContentValues contentValues) {
        if (contentValues == null) {
            contentValues = new ContentValues();
        }
        if (this.id != null) {
            contentValues.put("_id", id);
        }
        AppUtils.putNullableString(contentValues, "msg_id", this.messageId);
        AppUtils.putNullableString(contentValues, "msg_type", this.messageType);
        AppUtils.putNullableString(contentValues, "create_time", this.createTime);
        AppUtils.putNullableString(contentValues, "nick_name", this.nickname);
        AppUtils.putNullableString(contentValues, "source", this.source);
        AppUtils.putNullableString(contentValues, "main_info", this.mainInfo);
        AppUtils.putNullableString(contentValues, "mobile_num", this.mobileNumber);
        AppUtils.putNullableInt(contentValues, "send_status", this.sendStatus);
        AppUtils.putNullableString(contentValues, "session_state", this.sessionState);
        return contentValues;
    }

    public String getCreateTime() {
        return this.createTime;
    }

    public int getSendStatus() {
        return this.sendStatus;
    }

    public Long getId() {
        return id;
    }

    /**
     * Never returns null: a null or empty mainInfo both give "".
     */
    public String getMainInfo() {
        if (!TextUtils.isEmpty(mainInfo)) {
            return mainInfo;
        }
        return "";
    }

    public String getMessageType() {
        return this.messageType;
    }

    public String getSessionState() {
        return this.sessionState;
    }

    public String getSource() {
        return this.source;
    }

    /**
     * Reads by column position, not by name, so the cursor must list exactly _id, msg_id,
     * msg_type, create_time, nick_name, source, main_info, mobile_num, send_status, session_state
     * in that order. Any other order fills the wrong fields. NULL columns become null, except
     * send_status, which becomes -1.
     */
    public void readFromCursor(Cursor cursor) {
        this.id = cursor.isNull(0) ? null : Long.valueOf(cursor.getLong(0));
        this.messageId = cursor.isNull(1) ? null : cursor.getString(1);
        this.messageType = cursor.isNull(2) ? null : cursor.getString(2);
        this.createTime = cursor.isNull(3) ? null : cursor.getString(3);
        this.nickname = cursor.isNull(4) ? null : cursor.getString(4);
        this.source = cursor.isNull(5) ? null : cursor.getString(5);
        this.mainInfo = cursor.isNull(6) ? null : cursor.getString(6);
        this.mobileNumber = cursor.isNull(7) ? null : cursor.getString(7);
        this.sendStatus = cursor.isNull(8) ? -1 : cursor.getInt(8);
        this.sessionState = cursor.isNull(9) ? null : cursor.getString(9);
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMainInfo(String mainInfo) {
        this.mainInfo = mainInfo;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    /**
     * There is no getter; ChatStore.saveMessage overwrites this with AppUtils.getMsisdn before
     * every save.
     */
    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setSessionState(String sessionState) {
        this.sessionState = sessionState;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public String toString() {
        // Uses the raw mainInfo field rather than getMainInfo, so a null value prints as "null"
        // instead of "".
        return "WCTChat{id=" + this.id + ", currentSendingStatus=" + this.sendStatus + ", messageId='" + this.messageId + '\'' + ", messageType='" + this.messageType + '\'' + ", sessionState='" + this.sessionState + '\'' + ", createTime='" + this.createTime + '\'' + ", nickname='" + this.nickname + '\'' + ", source='" + this.source + '\'' + ", mainInfo='" + this.mainInfo + '\'' + ", mobileNumber='" + this.mobileNumber + '\'' + '}';
    }
}

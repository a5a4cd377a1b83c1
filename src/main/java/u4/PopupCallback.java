package u4;

/** The two buttons of a popup dialog. */
public interface PopupCallback {

    void onOk(int requestId, Object data);

    void onCancel(int requestId, Object data);
}

package brivario.project.rentalhouse.app.entity;

import com.google.gson.Gson;

/**
 * Alipay account bound for online rent collection, as the server sends it.
 */
public class AlipayInfo {

    private int Status;
    private String Avatar;
    private String NickName;

    public static AlipayInfo objectFromData(String str) {
        return new Gson().fromJson(str, AlipayInfo.class);
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int Status) {
        this.Status = Status;
    }

    public String getAvatar() {
        return Avatar;
    }

    public String getNickName() {
        return NickName;
    }
}

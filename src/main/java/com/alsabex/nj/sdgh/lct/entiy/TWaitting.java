/*
 * Plain holder for one ship registration record: the ship name and number, registration number,
 * ship id, registration id and registration operation time, all kept as strings with a getter and
 * setter each. Nothing here parses the time field or checks the ids, so callers must do any
 * conversion.
 */
package com.alsabex.nj.sdgh.lct.entiy;

public class TWaitting {
    private String cmch;// 船名船号
    private String djh;// 登记号
    private String cbId;// 船舶id
    private String cbdjId;//船舶登记id
    private String djczsj;// 登记操作时间

    public String getCmch() {
        return cmch;
    }

    public void setCmch(String cmch) {
        this.cmch = cmch;
    }

    public String getDjh() {
        return djh;
    }

    public void setDjh(String djh) {
        this.djh = djh;
    }

    public String getCbId() {
        return cbId;
    }

    public void setCbId(String cbId) {
        this.cbId = cbId;
    }

    public String getCbdjId() {
        return cbdjId;
    }

    public void setCbdjId(String cbdjId) {
        this.cbdjId = cbdjId;
    }

    public String getDjczsj() {
        return djczsj;
    }

    public void setDjczsj(String djczsj) {
        this.djczsj = djczsj;
    }
}

/*
 * One cloud-control entry as a mutable record with public fields, plus a copy of its contents and
 * a readable toString.
 */
package com.bralefen.cloudcontrol.info;

/**
 * 云控配置的一项：存入数据库，也作为 EventBus 事件发出
 */
public class ControlDBInfo {
    //数据库主键
    public int _id;
    //配置模块名，如 share、cover
    public String key;
    //配置值
    public String value;
    //ControlManager.TYPE_STRING 或 TYPE_ENTER_TO_LIST
    public int type;
    //保存时间，毫秒
    public long savetime;
    //有效期，秒
    public long expiretime;
    //扩展信息，如封面图可点跳转的url
    public String expand;

    public ControlDBInfo() {
    }

    /**
     * 拷贝另一项的配置内容（主键不变）
     */
    public void copy(ControlDBInfo other) {
        // Overwrites every content field but leaves _id, so an existing record keeps its identity
        // while taking another entry's values. A null other throws NullPointerException.
        this.key = other.key;
        this.value = other.value;
        this.type = other.type;
        this.savetime = other.savetime;
        this.expiretime = other.expiretime;
        this.expand = other.expand;
    }

    @Override
    public String toString() {
        return "ControlDBInfo{" +
                "_id=" + _id +
                ", key='" + key + '\'' +
                ", value='" + value + '\'' +
                ", type=" + type +
                ", savetime=" + savetime +
                ", expiretime=" + expiretime +
                ", expand='" + expand + '\'' +
                '}';
    }
}

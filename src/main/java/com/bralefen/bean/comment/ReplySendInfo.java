/*
 * Holds the draft of a reply being sent for post pid, optionally quoting another comment by qid,
 * name and text.
 */
package com.bralefen.bean.comment;

public class ReplySendInfo {

    public String pid = "";
    public String qid = "";
    public String content = "";
    public String quoteName = "";
    public String quoteContent = "";

    public ReplySendInfo(String pid) {
        this.pid = pid;
    }

    /**
     * Resets every field except pid so the same post can take the next reply; each field goes back
     * to an empty string, not null.
     */
    public void clear(){
        qid = "";
        content = "";
        quoteContent = "";
        quoteName = "";
    }

    @Override
    public String toString() {
        return "ReplySendInfo{" +
                "pid='" + pid + '\'' +
                ", qid='" + qid + '\'' +
                ", content='" + content + '\'' +
                ", quoteName='" + quoteName + '\'' +
                ", quoteContent='" + quoteContent + '\'' +
                '}';
    }
}

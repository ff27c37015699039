/*
 * Mail-style record with three text fields, a lazily stamped millisecond time, a read mode,
 * starred, draft, spam and trash markers, an alias, a sender and a domain. Its getters derive the
 * read state from the mode text and pick a display name from alias, then second, then first.
 */
package unnamed;

public class ThreeFieldMailRecord   extends BaseRecord {
    String first;
    String second;
    String third;

    // 时间戳,精确到毫秒
    long timeMillis;
    String mode;
    boolean starred;

    boolean draft;

    boolean spam;

    boolean trash;

    String alias;

    String sender;

    // 域名
    String domain = "@email";

    public String getThird() {
        return third;
    }

    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    public void setThird(String third) {
        this.third = third;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }


    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public void setDraft(boolean draft) {
        this.draft = draft;
    }

    public long getTimeMillis() {
        // The first read of a zero time stores the current time, and later reads return that same
        // value; setting 0 again re-arms the stamp.
        if (timeMillis == 0) {
            timeMillis = System.currentTimeMillis();
        }
        return timeMillis;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public void setSpam(boolean spam) {
        this.spam = spam;
    }


    // 0 未读 1 已读
    public int getReadState() {
        // "read" in any letter case gives 1; null or other text gives 0.
        return "read".equalsIgnoreCase(mode) ? 1 : 0;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setTrash(boolean trash) {
        this.trash = trash;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public boolean isStarred() {
        return starred;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public boolean isDraft() {
        return draft;
    }

    public void setDomain(String domain) {
        if (domain != null && !domain.equals("")) {
            // Keeps the text before the last dot, so "a.b.c" gives "a.b", and text without a dot
            // is kept whole; null or "" changes nothing.
            int i = domain.lastIndexOf(".");
            if(i != -1){
               this.domain = domain.substring(0,i);
            }else{
                this.domain = domain;
            }
        }
    }

    public boolean isSpam() {
        return spam;
    }

    public boolean isTrash() {
        return trash;
    }

    public String getSender() {
        return sender;
    }

    public String getDomain() {
        return domain;
    }

    public String getDisplayName() {
        // Falls through empty values: alias "" and second null with first "y" returns "y", and it
        // returns "" when nothing is set.
        return (alias != null && !alias.equals("")) ? alias : ((second != null && !second.equals("")) ? second : ((first != null && !first.equals("")) ? first : ""));
    }

    public String getSenderName() {
        // Returns "" instead of null for a missing sender.
        return (sender != null && !sender.equals("")) ? sender : "";
    }
}

/*
 * One list row: its kind (a DIALOG_LIST_TYPE value) and, for user rows, the receiver.
 */
package com.bralefen.detail.Comment;

public class DialogItemData {
   public int mType;
   public DialogPackageUser mUser;
}

/*
 * A callback with two empty hooks; a caller overrides only the one it needs.
 */
package com.yc.dyss.view.dialog;

public class ConfirmListener {
    public void onConfirm() {
    }

    public void onSuccess() {
    }
}
